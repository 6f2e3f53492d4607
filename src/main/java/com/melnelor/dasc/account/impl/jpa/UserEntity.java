/*
 * JPA entity for a user account, identified by an assigned string guid rather than a generated
 * key.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.User;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class UserEntity implements User {

    @Id
    private String guid;

    private String name;

    /**
     * No-argument constructor that JPA needs when it loads rows.
     */
    protected UserEntity() {
    }

    public UserEntity(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
