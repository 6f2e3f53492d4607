package com.melnelor.dasc.shine.impl.jpa;

import com.melnelor.dasc.shine.api.Shine;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class ShineEntity implements Shine {

    @Id
    @GeneratedValue
    private Long id;

    private String type;

    private String guid;

    private String digger;

    @Lob
    private String original;

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public void setDigger(String digger) {
        this.digger = digger;
    }

    @Override
    public void setOriginal(String original) {
        this.original = original;
    }

    @Override
    public String getDigger() {
        return digger;
    }

    @Override
    public String getOriginal() {
        return original;
    }
}
