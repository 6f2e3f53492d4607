// Stand-in for the maker's dcc-security library (not served by any registry): only what the service calls.
package com.melnelor.dcc.security.api.account;

public interface User {

    String getGuid();
}
