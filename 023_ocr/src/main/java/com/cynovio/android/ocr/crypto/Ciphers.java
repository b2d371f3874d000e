package com.cynovio.android.ocr.crypto;

import androidx.annotation.NonNull;

public class Ciphers {
    /**
     * Returns an instance of the {@link AESCipher}.
     *
     * @return {@link AESCipher}
     * @throws CipherException Raised when initializing the AES utility fails.
     */
    @NonNull
    public static AESCipher aes() throws CipherException {
        // Each call builds a new instance with its own Cipher, so threads can each take one
        // instead of sharing.
        return new AESCipher();
    }

    /**
     * Returns an instance of the {@link RSACipher}.
     *
     * @return {@link RSACipher}
     * @throws CipherException Raised when initializing the RSA utility fails.
     */
    @NonNull
    public static RSACipher rsa() throws CipherException {
        return new RSACipher();
    }
}
