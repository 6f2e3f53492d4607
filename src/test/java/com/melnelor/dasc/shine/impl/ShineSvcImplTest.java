/*
 * Drives the anti-tamper service against an in-memory H2 database by calling scheduledCheck
 * directly and by publishing events, then reads the results straight from the tables with SQL.
 * Each check is expected to write one summary audit entry per entity type, preceded by one failure
 * entry for each row that no longer matches its record. Tampering is simulated with plain SQL
 * updates, which change rows behind JPA so that no event fires.
 */
package com.melnelor.dasc.shine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.jdbc.JdbcTestUtils.countRowsInTable;
import static org.springframework.test.jdbc.JdbcTestUtils.deleteFromTables;

import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.authorization.api.FunctionAddedEvent;
import com.melnelor.dasc.authorization.api.FunctionChangedEvent;
import com.melnelor.dasc.authorization.api.FunctionDeletedEvent;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dasc.shine.api.ShineDmn;
import com.melnelor.dcc.security.api.account.UserAddedEvent;
import com.melnelor.dcc.security.api.account.UserChangedEvent;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;

/**
 * A page size of two makes the three users of the first test span two pages, so paging is
 * exercised.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:test", "dasc.shine.enable=true",
        "dasc.shine.batch-size=2"})
class ShineSvcImplTest {

    @Resource
    ShineSvcImpl shineSvc;

    @Resource
    UserDmn userDmn;

    @Resource
    FunctionDmn functionDmn;

    @Resource
    ShineDmn shineDmn;

    @Resource
    ApplicationEventPublisher publisher;

    @Resource
    JdbcTemplate jdbc;

    @BeforeEach
    void clean() {
        // All tests share one context and database, so each starts from empty subject, record and
        // audit tables.
        deleteFromTables(jdbc, "user_entity", "function_entity", "shine_entity", "audit_log_entity");
        // Clearing the lock owner lets the first test prove that its own run recorded the lock.
        jdbc.update("update shedlock set locked_by = ''");
    }

    // The caller passes a raw SQL condition, such as true for every row; each entry becomes event
    // name, result, severity text and success joined by spaces, oldest first.
    private List<String> auditLog(String where) {
        return jdbc.queryForList("select concat(event_name, ' ', result, ' ', serverity_name, ' ', success)"
                + " from audit_log_entity where " + where + " order by id", String.class);
    }

    @Test
    void checkRegistersSubjectsThenReportsTamperedFields() {
        userDmn.saveAll(List.of(new UserEntity("u1", "alice"), new UserEntity("u2", "bob"),
                new UserEntity("u3", "carol")));
        functionDmn.save(new FunctionEntity("f1", "menu"));
        // The first run finds no records, so it registers each subject and counts every row as
        // matching.
        shineSvc.scheduledCheck();
        assertEquals(List.of("数据防篡改检查：UserEntity 共[3]条记录，成功3，失败0 正常 TRUE",
                "数据防篡改检查：FunctionEntity 共[1]条记录，成功1，失败0 正常 TRUE"), auditLog("true"));
        // three users in pages of two: each registered once
        assertEquals(4, countRowsInTable(jdbc, "shine_entity"));
        // The check ran under the lock named anti-tamper.
        assertEquals(List.of("anti-tamper"), jdbc.queryForList("select name from shedlock where locked_by <> ''", String.class));

        // Changing the name with SQL leaves the stored record as it was, so the digests now
        // differ.
        jdbc.update("update user_entity set name = 'mallory' where guid = 'u3'");
        shineSvc.scheduledCheck();
        // Skipping the first run's two entries, u3's failure entry names the changed field with
        // its old and new values and comes before its type's summary.
        assertEquals(List.of("数据防篡改检查失败：UserEntity {\"identity\":\"u3\",\"name\":"
                        + "{\"newValue\":\"mallory\",\"oldValue\":\"carol\"}} 警告 FALSE",
                "数据防篡改检查：UserEntity 共[3]条记录，成功2，失败1 警告 FALSE",
                "数据防篡改检查：FunctionEntity 共[1]条记录，成功1，失败0 正常 TRUE"), auditLog("id > 0").subList(2, 5));
    }

    @Test
    void diffReportsFieldWithValueOnOneSideOnly() {
        // u1 starts with a null name, so its record holds no old value for that field.
        userDmn.saveAll(List.of(new UserEntity("u1", null), new UserEntity("u2", "bob")));
        shineSvc.scheduledCheck();
        jdbc.update("update user_entity set name = 'eve' where guid = 'u1'");
        // a field that only the stored data has
        jdbc.update("update shine_entity set digger = '', original = '{\"guid\":\"u2\",\"role\":\"admin\"}'"
                + " where guid = 'u2'");
        shineSvc.scheduledCheck();
        // u1's diff has only a new value; for u2, the stored role has only an old value, and name,
        // which is absent from the overwritten original, has only a new one.
        assertEquals(List.of("数据防篡改检查失败：UserEntity {\"identity\":\"u1\",\"name\":{\"newValue\":\"eve\"}} 警告 FALSE",
                "数据防篡改检查失败：UserEntity {\"role\":{\"oldValue\":\"admin\"},\"identity\":\"u2\",\"name\":{\"newValue\":\"bob\"}} 警告 FALSE"),
                auditLog("event_name like '%失败%'"));
    }

    // dasc.shine.enable at its default
    @Nested
    @TestPropertySource(properties = "dasc.shine.enable=false")
    class Disabled {

        @Resource
        ShineSvcImpl disabledSvc;

        @Test
        void scheduledCheckDoesNothing() {
            userDmn.save(new UserEntity("u1", "alice"));
            // The nested property overrides enable=true, so this context's service is expected to
            // register and log nothing.
            disabledSvc.scheduledCheck();
            assertEquals(0, countRowsInTable(jdbc, "shine_entity") + countRowsInTable(jdbc, "audit_log_entity"));
        }
    }

    @Nested
    class Events {

        // The records' digests match the stored subjects: a check finds no failure
        private void assertRecordsMatch(int records) {
            // Counting before the check shows that the events alone created the records, not the
            // check's own registration.
            assertEquals(records, countRowsInTable(jdbc, "shine_entity"));
            shineSvc.scheduledCheck();
            assertEquals(List.of(), auditLog("success = false"));
        }

        @Test
        void addedSubjectsGetRecords() {
            // Each added event yields one record for its subject.
            publisher.publishEvent(new UserAddedEvent(userDmn.save(new UserEntity("u1", "alice"))));
            publisher.publishEvent(new FunctionAddedEvent(functionDmn.save(new FunctionEntity("f1", "menu"))));
            assertRecordsMatch(2);
        }

        @Test
        void changedSubjectsTakeNewDigestOrGetRecord() {
            // u1 is never saved as alice, so only the event's record holds that name.
            publisher.publishEvent(new UserAddedEvent(new UserEntity("u1", "alice")));
            // The change must replace the alice digest, because the check then compares against
            // the saved mallory.
            publisher.publishEvent(new UserChangedEvent(userDmn.save(new UserEntity("u1", "mallory"))));
            // f1 had no record, so its change event creates one, leaving two records in all.
            publisher.publishEvent(new FunctionChangedEvent(functionDmn.save(new FunctionEntity("f1", "menu"))));
            assertRecordsMatch(2);
        }

        @Test
        void deletedFunctionLosesOnlyItsRecord() {
            // No subject is saved here, so records come from events only; the user below shares
            // the guid x1, so deletion must match on type as well.
            FunctionEntity function = new FunctionEntity("x1", "menu");
            publisher.publishEvent(new FunctionAddedEvent(function));
            publisher.publishEvent(new FunctionAddedEvent(new FunctionEntity("x2", "role")));
            publisher.publishEvent(new UserAddedEvent(new UserEntity("x1", "alice")));
            publisher.publishEvent(new FunctionDeletedEvent(function));
            assertNull(shineDmn.getBySubject("FunctionEntity", "x1"));
            assertNotNull(shineDmn.getBySubject("FunctionEntity", "x2"));
            assertNotNull(shineDmn.getBySubject("UserEntity", "x1"));
        }
    }
}
