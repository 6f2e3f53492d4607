/*
 * Spring application event carrying a changed Function as its source, which listeners read through
 * getSource().
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import org.springframework.context.ApplicationEvent;

public class FunctionChangedEvent extends ApplicationEvent {

    public FunctionChangedEvent(Function function) {
        super(function);
    }
}
