/*
 * Boots the Spring application with scheduling on and ShedLock guarding scheduled tasks, so a
 * locked task runs on one instance at a time and keeps its lock thirty minutes at most by default.
 */
package com.melnelor.dasc;

import javax.sql.DataSource;

import net.javacrumbs.shedlock.core.LockProvider;
import net.javacrumbs.shedlock.provider.jdbctemplate.JdbcTemplateLockProvider;
import net.javacrumbs.shedlock.spring.annotation.EnableSchedulerLock;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

// 服务启动：定时任务与 ShedLock 分布式锁（锁表 shedlock 见 schema.sql）
@SpringBootApplication
@EnableScheduling
@EnableSchedulerLock(defaultLockAtMostFor = "PT30M")
public class DascApplication {

    public static void main(String[] args) {
        SpringApplication.run(DascApplication.class, args);
    }

    @Bean
    public LockProvider lockProvider(DataSource dataSource) {
        // Lock rows live in the application's own database, reached through JDBC.
        return new JdbcTemplateLockProvider(dataSource);
    }
}
