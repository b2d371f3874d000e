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

        // The IV is half the key length: 16 bytes for the default; an odd size rounds down.
        byte[] iv = new byte[size / 2];
        random.nextBytes(iv);

        return new AESKey(key, iv);
    }
}
