/*
 * Stores audit entries as AuditLogEntity rows with generated Long keys.
 */
package com.melnelor.dasc.audit.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;
import com.melnelor.dcc.security.api.audit.AuditLog;

public interface AuditLogDmn extends GenericDmn<AuditLogEntity, Long> {

    // 记录审计日志
    default void add(AuditLog auditLog) {
        // Only an AuditLogEntity can be stored; any other AuditLog fails the cast with
        // ClassCastException.
        save((AuditLogEntity) auditLog);
    }
}
