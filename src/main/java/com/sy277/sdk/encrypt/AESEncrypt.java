package com.sy277.sdk.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the session key that SDKConst.getAESKey makes; the server gets that key RSA-encrypted
 * as access_token.
 */
public class AESEncrypt {
    private static final AESEncrypt instance = new AESEncrypt();
    private String randomKey;

    public static AESEncrypt getInstance() {
        return instance;
    }

    public void setRandomKey(String key) {
        randomKey = key;
    }

    /**
     * AES/ECB/PKCS5Padding of the text's UTF-8 bytes, as Base64 text.
     */
    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(randomKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(Base64.encodeBase64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }
}
