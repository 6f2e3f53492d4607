/*
 * Setters fill a record before it is saved; only the digest and the original can be read back.
 */
package com.melnelor.dasc.shine.api;

// 防篡改数据：主体类型、标识、摘要与原始数据
public interface Shine {

    void setType(String type);

    void setGuid(String guid);

    void setDigest(String digest);

    void setOriginal(String original);

    String getDigest();

    String getOriginal();
}
