/*
 * Spring application event carrying a just-added Function as its source, which listeners read
 * through getSource().
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import org.springframework.context.ApplicationEvent;

public class FunctionAddedEvent extends ApplicationEvent {

    public FunctionAddedEvent(Function function) {
        super(function);
    }
}
