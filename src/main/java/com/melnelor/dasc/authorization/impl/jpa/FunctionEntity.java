/*
 * JPA entity for an authorization function, identified by an assigned string guid, not a generated
 * key.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Function;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class FunctionEntity implements Function {

    @Id
    private String guid;

    private String name;

    /**
     * No-argument constructor that JPA needs when it loads rows.
     */
    protected FunctionEntity() {
    }

    public FunctionEntity(String guid, String name) {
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
