/*
 * Wraps the platform Base64 codec so the encoders share one format.
 */
package com.sy277.sdk.encrypt;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {
    public static byte[] encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line.
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        // DEFAULT also accepts input containing line breaks.
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
