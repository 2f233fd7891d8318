package com.sy277.sdk.encrypt;

public class RSAEncrypt {
    /**
     * The public half of the platform's RSA key pair (X.509, Base64).
     */
    public static final String pub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQu+uNE7HyjujpcgXMm678l4p+MaU6MLiimRC6y5CubsjcCLOPTkLd77SemU4hwJFSO+8GLNwMlLelFgOW0vqNspK+EgDGVqu1SFgAFVb7dGSZ1O+W00DLxw3Tz1mk/+SDBpEyACE3psxP9QrBRQ3q9NnD0oJNCdiRsMr8RtMvIQIDAQAB";
}
