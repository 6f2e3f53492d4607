// Stand-in for the maker's dcc-security library (not served by any registry): only what the service calls.
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserChangedEvent extends ApplicationEvent {

    public UserChangedEvent(User user) {
        super(user);
    }
}
