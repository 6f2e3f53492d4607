/*
 * Repository of anti-tamper records, found and deleted by subject, meaning entity type plus guid.
 */
package com.melnelor.dasc.shine.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.shine.impl.jpa.ShineEntity;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ShineDmn extends GenericDmn<ShineEntity, Long> {

    /**
     * Accepts only a ShineEntity; any other Shine fails the cast.
     */
    default Shine save(Shine shine) {
        return save((ShineEntity) shine);
    }

    @Query("select s from ShineEntity s where s.type = ?1 and s.guid = ?2")
    Shine getBySubject(String type, String identity);

    /**
     * Matches on guid alone and ignores the type.
     */
    Shine getByGuid(String guid);

    /**
     * A bulk JPQL delete needs Modifying and a transaction of its own, and it skips entity
     * lifecycle callbacks.
     */
    @Transactional
    @Modifying
    @Query("delete from ShineEntity s where s.type = ?1 and s.guid = ?2")
    void deleteByTypeAndIdentity(String type, String identity);
}
