package com.cynovio.android.ocr.utils;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.crypto.AESKey;

import java.security.SecureRandom;

public class AESKeyGenerator {

    @NonNull
    public static AESKey generate() {
        // 32 random bytes, a 256-bit key.
        return generate(32);
    }

    @NonNull
    public static AESKey generate(int size) {
        byte[] key = new byte[size];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);

        // The IV is the first half of the key: 16 bytes for the default; an odd size rounds down.
        // Only the key reaches the server (RSA-wrapped), which takes the IV from it the same way.
        byte[] iv = new byte[size / 2];
        System.arraycopy(key, 0, iv, 0, iv.length);

        return new AESKey(key, iv);
    }
}
