// Stand-in for the maker's bdf-base library (not served by any registry): only what the service calls.
package com.melnelor.bdf.base.common.helper;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class EncryptHelper {

    // MD5 of the UTF-8 bytes, as 32 lower-case hex digits
    public static String md5(String plainText) {
        return DigestUtils.md5DigestAsHex(plainText.getBytes(StandardCharsets.UTF_8));
    }
}
