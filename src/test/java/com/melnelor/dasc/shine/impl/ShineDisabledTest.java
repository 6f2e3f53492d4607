package com.melnelor.dasc.shine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.jdbc.JdbcTestUtils.countRowsInTable;

import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

// dasc.shine.enable left at its default
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:disabled")
class ShineDisabledTest {

    @Resource
    ShineSvcImpl shineSvc;

    @Resource
    UserDmn userDmn;

    @Resource
    JdbcTemplate jdbc;

    @Test
    void scheduledCheckDoesNothing() {
        userDmn.save(new UserEntity("u1", "alice"));
        shineSvc.scheduledCheck();
        assertEquals(0, countRowsInTable(jdbc, "shine_entity") + countRowsInTable(jdbc, "audit_log_entity"));
    }
}
