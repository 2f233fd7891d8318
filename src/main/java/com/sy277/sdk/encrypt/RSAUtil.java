/*
 * Encrypts short text with a public key, used to wrap the session key.
 */
package com.sy277.sdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * RSA/ECB/PKCS1Padding of the data's UTF-8 bytes with a Base64 X.509 public key, as Base64
     * text.
     */
    public static String encryptByPublic(String data, String publicKey) throws Exception {
        // The key text is Base64, so its default-charset bytes are plain ASCII.
        byte[] keyBytes = Base64.decode(publicKey.getBytes());
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 padding limits the plaintext to the modulus length in bytes minus 11, so data
        // must stay short.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new String(Base64.encodeBase64(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8))));
    }
}
