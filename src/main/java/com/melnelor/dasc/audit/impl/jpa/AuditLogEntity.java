/*
 * JPA entity holding one audit entry, filled only through the AuditLog setters and saved by
 * AuditLogDmn. It has no getters, so entries are read back with SQL, as the anti-tamper test does
 * with columns such as event_name and serverity_name.
 */
package com.melnelor.dasc.audit.impl.jpa;

import com.melnelor.dcc.security.api.audit.AuditLog;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class AuditLogEntity implements AuditLog {

    /**
     * Key assigned by JPA on save; no setter touches it.
     */
    @Id
    @GeneratedValue
    private Long id;

    private Date startTime;

    private Long elapsedTime;

    private Integer eventType;

    private String eventName;

    /**
     * Numeric severity code; serverityName holds its text, which is the label the anti-tamper test
     * reads.
     */
    private Integer serverity;

    private String serverityName;

    private String eventGuid;

    /**
     * Large-object column so that a long result, such as a diff written as JSON, fits.
     */
    @Lob
    private String result;

    private Boolean success;

    @Override
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setElapsedTime(Long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Override
    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    @Override
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void setServerity(Integer serverity) {
        this.serverity = serverity;
    }

    @Override
    public void setServerityName(String serverityName) {
        this.serverityName = serverityName;
    }

    @Override
    public void setEventGuid(String eventGuid) {
        this.eventGuid = eventGuid;
    }

    @Override
    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
