/*
 * JPA entity for one anti-tamper record: the subject's type and guid, a digest, and the original
 * data the digest was taken from. Type and guid are plain columns, not a unique key, so one guid
 * can appear under several types, as the user and function sharing x1 do in the test.
 */
package com.melnelor.dasc.shine.impl.jpa;

import com.melnelor.dasc.shine.api.Shine;

import javax.persistence.Column;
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

    // stored data keeps the column name digger
    @Column(name = "digger")
    private String digest;

    /**
     * Large-object column, since the original holds a whole serialized subject, which is JSON in
     * the test's data.
     */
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
    public void setDigest(String digest) {
        this.digest = digest;
    }

    @Override
    public void setOriginal(String original) {
        this.original = original;
    }

    @Override
    public String getDigest() {
        return digest;
    }

    @Override
    public String getOriginal() {
        return original;
    }
}
