/*
 * Builds random strings, such as session keys.
 */
package com.sy277.sdk.encrypt;

import java.security.SecureRandom;

public class RandomUtil {
    /**
     * 62 symbols: lowercase, uppercase and digits.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random string of letters and digits of the given length.
     */
    public static String getRandom(int length) {
        StringBuilder builder = new StringBuilder();
        // A length of zero or less gives an empty string.
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
