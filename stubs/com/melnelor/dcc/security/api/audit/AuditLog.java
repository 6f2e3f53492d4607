// Stand-in for the maker's dcc-security library (not served by any registry): only what the service calls.
package com.melnelor.dcc.security.api.audit;

import java.util.Date;

public interface AuditLog {

    void setStartTime(Date startTime);

    void setElapsedTime(Long elapsedTime);

    void setEventType(Integer eventType);

    void setEventName(String eventName);

    void setServerity(Integer serverity);

    void setServerityName(String serverityName);

    void setEventGuid(String eventGuid);

    void setResult(String result);

    void setSuccess(Boolean success);
}
