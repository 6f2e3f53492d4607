/*
 * Detects tampering of user and function records by keeping, for each record, a stored digest and
 * serialized copy, and comparing them against the current data. Event listeners create or refresh
 * the stored copy when a user or function is added or changed, and remove it when a function is
 * deleted, so edits made through those events are not flagged. A scheduled job, gated by the
 * dasc.shine.enable property and a ShedLock lock named anti-tamper, pages through all users and
 * then all functions. It enrolls records it has not seen, writes a warning audit log with a
 * field-level diff for each digest mismatch, and writes one summary audit log per record type.
 */
package com.melnelor.dasc.shine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;
import com.melnelor.dasc.authorization.api.FunctionAddedEvent;
import com.melnelor.dasc.authorization.api.FunctionChangedEvent;
import com.melnelor.dasc.authorization.api.FunctionDeletedEvent;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.shine.api.Shine;
import com.melnelor.dasc.shine.api.ShineDmn;
import com.melnelor.dasc.shine.api.ShineSvc;
import com.melnelor.dasc.shine.impl.jpa.ShineEntity;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserAddedEvent;
import com.melnelor.dcc.security.api.account.UserChangedEvent;
import com.melnelor.dcc.security.api.audit.AuditLog;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.auditLog.AuditLogServerity;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import net.javacrumbs.shedlock.core.SchedulerLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

// 数据防篡改检测
@Component
public class ShineSvcImpl implements ShineSvc {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    ShineDmn shineDmn;

    @Resource
    UserDmn userDmn;

    @Resource
    FunctionDmn functionDmn;

    @Resource
    AuditLogDmn auditLogDmn;

    /**
     * Defaults to false, so the scheduled check does nothing unless the property is set to true.
     */
    @Value("${dasc.shine.enable:false}")
    private boolean enableCheck;

    /**
     * Must be positive, because checkSubjectDigests divides by it to get the page count.
     */
    @Value("${dasc.shine.batch-size:500}")
    private int batchSize;

    /**
     * The listeners and the scheduled check both hash through this method, which is what lets a
     * stored digest be compared with a fresh one; any change to a serialized property changes the
     * digest.
     */
    private String digest(Object data) {
        return EncryptHelper.md5(JSON.toJSONString(data));
    }

    // 默认每天凌晨 2:30 整体检测
    @Scheduled(cron = "${dasc.shine.schedule:30 30 2 * * ?}")
    @SchedulerLock(name = "anti-tamper", lockAtLeastFor = 0)
    @Transactional
    public void scheduledCheck() {

        // An early return still runs inside the lock and the transaction, but nothing is read or
        // written.
        if (!this.enableCheck) {
            return;
        }

        logger.info("数据防篡改检查开始");

        // Users and functions are scanned one after the other, and each type gets its own summary
        // audit log.
        checkSubjectDigests(userDmn);
        checkSubjectDigests(functionDmn);

        logger.info("数据防篡改检查结束");
    }

    /**
     * Compares each entity's current digest with its stored record; entities with no record are
     * enrolled, not counted as failures.
     */
    private void checkSubjectDigests(GenericDmn subjectDmn) {
        String subjectType = subjectDmn.getEntityName();
        Date startTime = new Date();
        long total = subjectDmn.count();
        // This is ceiling division: 1001 records with batchSize 500 gives (1001 + 499) / 500 = 3
        // pages. With 0 records there are 0 pages, yet a summary log for 0 records is still
        // written.
        long batchNum = (total + batchSize - 1) / batchSize;
        // The counter is an AtomicInteger because the forEach lambda cannot reassign a local
        // variable.
        AtomicInteger failed = new AtomicInteger();
        for (int p = 0; p < batchNum; p++) {
            // Page numbers passed to pageAll start at 1.
            Page page = subjectDmn.pageAll(p + 1, batchSize);
            page.getContent().stream().forEach(subject -> {
                JSONObject newSubject = (JSONObject) JSON.toJSON(subject);
                // The guid property of the JSON form is the identity that keys the stored record.
                String identity = newSubject.getString("guid");

                // 最新数据
                String newDigest = digest(subject);

                // 已纳管数据
                Shine shine = shineDmn.getBySubject(subjectType, identity);
                // Enrolling the current state means the first scan of existing data reports no
                // failures for it.
                if (shine == null) {
                    // 未检测到，自动纳管
                    add(subjectType, identity, newDigest, JSON.toJSONString(subject));
                } else {
                    // The stored original is parsed only to build the diff; the pass or fail
                    // decision uses the digests alone.
                    JSONObject oldSubject = JSON.parseObject(shine.getOriginal());
                    String oldDigest = shine.getDigest();
                    // A mismatched record keeps its old digest, so it fails again on every later
                    // run until a change event refreshes it.
                    if (!newDigest.equals(oldDigest)) {
                        failed.getAndIncrement();
                        // 记录失败日志
                        AuditLog failLog = new AuditLogEntity();
                        failLog.setStartTime(new Date());
                        failLog.setElapsedTime(0L);
                        failLog.setEventType(1);
                        failLog.setEventName("系统日志");
                        failLog.setServerity(AuditLogServerity.WARNING.getType());
                        failLog.setServerityName(AuditLogServerity.WARNING.getName());
                        failLog.setEventGuid("anti-tamper");
                        failLog.setEventName("数据防篡改检查失败：" + subjectType);
                        // The diff gets the record identity added, so the audit result shows which
                        // record changed and which fields differ.
                        JSONObject json = diff(newSubject, oldSubject);
                        json.put("identity", identity);
                        failLog.setResult(json.toJSONString());
                        failLog.setSuccess(false);
                        auditLogDmn.add(failLog);
                    }
                }
            });
        }

        Date endTime = new Date();
        // Successes are total minus failures, so newly enrolled records count as successes. For
        // example, 1001 records with 3 mismatches gives 成功998，失败3.
        String result = String.format("共[%s]条记录，成功%s，失败%s",
                total, total - failed.get(), failed.get());

        // 记录处理日志
        AuditLog checkLog = new AuditLogEntity();
        checkLog.setStartTime(startTime);
        checkLog.setElapsedTime(endTime.getTime() - startTime.getTime());
        checkLog.setEventType(1);
        checkLog.setEventName("系统日志");
        // The summary is NORMAL only when no record in this type failed.
        AuditLogServerity serverity = failed.get() == 0 ? AuditLogServerity.NORMAL : AuditLogServerity.WARNING;
        checkLog.setServerity(serverity.getType());
        checkLog.setServerityName(serverity.getName());
        checkLog.setEventGuid("anti-tamper");
        checkLog.setEventName("数据防篡改检查：" + subjectType);
        checkLog.setResult(result);
        checkLog.setSuccess(failed.get() == 0);
        auditLogDmn.add(checkLog);
    }

    // 用户添加监听
    @EventListener(UserAddedEvent.class)
    public void onUserAdded(ApplicationEvent event) {
        // The event source is cast to User, so an event carrying any other source type throws
        // ClassCastException.
        User user = (User) event.getSource();
        add(userDmn.getEntityName(), user.getGuid(),
                digest(user), JSON.toJSONString(user));
    }

    // 用户信息修改监听
    @EventListener(UserChangedEvent.class)
    public void onUserChanged(ApplicationEvent event) {
        User user = (User) event.getSource();
        // modify creates the record if none exists, so a change event also enrolls an entity that
        // was never enrolled.
        modify(userDmn.getEntityName(), user.getGuid(),
                digest(user), JSON.toJSONString(user));
    }

    // 功能添加监听
    @EventListener(FunctionAddedEvent.class)
    public void onFunctionAdded(ApplicationEvent event) {
        Function function = (Function) event.getSource();
        add(functionDmn.getEntityName(), function.getGuid(),
                digest(function), JSON.toJSONString(function));
    }

    // 功能信息修改监听
    @EventListener(FunctionChangedEvent.class)
    public void onFunctionChanged(ApplicationEvent event) {
        Function function = (Function) event.getSource();
        modify(functionDmn.getEntityName(), function.getGuid(),
                digest(function), JSON.toJSONString(function));
    }

    // 功能信息删除监听
    @EventListener(FunctionDeletedEvent.class)
    public void onFunctionDeleted(ApplicationEvent event) {
        Function function = (Function) event.getSource();
        // Removing the stored record stops later scans from comparing against data that no longer
        // exists.
        delete(functionDmn.getEntityName(), function.getGuid());
    }

    // 添加防篡改数据
    private Shine add(String subjectType, String subjectIdentity, String digest, String original) {
        Shine shine = new ShineEntity();
        shine.setType(subjectType);
        shine.setGuid(subjectIdentity);
        shine.setDigest(digest);
        shine.setOriginal(original);
        return shineDmn.save(shine);
    }

    // 修改防篡改数据
    private Shine modify(String subjectType, String subjectIdentity, String digest, String original) {
        // The lookup uses the guid alone, without the type.
        Shine shine = shineDmn.getByGuid(subjectIdentity);
        if (shine == null) {
            return add(subjectType, subjectIdentity, digest, original);
        }
        shine.setDigest(digest);
        shine.setOriginal(original);
        return shineDmn.save(shine);
    }

    // 删除防篡改数据
    private void delete(String subjectType, String subjectIdentity) {
        shineDmn.deleteByTypeAndIdentity(subjectType, subjectIdentity);
    }

    // 对比新旧数据，返回有差异的字段
    private JSONObject diff(JSONObject newObject, JSONObject oldObject) {
        // Lists the fields that differ, one entry per field. For new {a:1,b:2} and old
        // {a:1,b:3,c:4}, the result is {b:{newValue:2,oldValue:3}, c:{oldValue:4}}.
        JSONObject result = new JSONObject();
        for (Map.Entry entry : newObject.entrySet()) {
            Object newValue = entry.getValue();
            Object oldValue = oldObject.get(entry.getKey());
            // Two values count as equal when both are null or when equals() holds; nested JSON
            // values compare through their own equals.
            boolean equals =
                    newValue == null && oldValue == null
                            || newValue != null && oldValue != null && newValue.equals(oldValue);
            if (equals) {
                continue;
            }
            JSONObject json = new JSONObject();
            // A side that is null is left out of the entry, not written as null.
            if (newValue != null) json.put("newValue", newValue);
            if (oldValue != null) json.put("oldValue", oldValue);
            result.put(entry.getKey().toString(), json);
        }
        // The second pass catches keys that exist only in the old data, which the first loop never
        // visits.
        for (Map.Entry entry : oldObject.entrySet()) {
            Object newValue = newObject.get(entry.getKey());
            Object oldValue = entry.getValue();
            if (oldValue != null && newValue == null) {
                JSONObject json = new JSONObject();
                json.put("oldValue", oldValue);
                result.put(entry.getKey().toString(), json);
            }
        }
        return result;
    }
}
