/*
 * Spring application event carrying a deleted Function as its source, which listeners read through
 * getSource().
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import org.springframework.context.ApplicationEvent;

public class FunctionDeletedEvent extends ApplicationEvent {

    public FunctionDeletedEvent(Function function) {
        super(function);
    }
}
