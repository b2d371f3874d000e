/*
 * Holds an AES key and IV, keeping and returning the very arrays passed in, so changes made
 * through any reference show up here.
 */
package com.cynovio.android.ocr.crypto;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class AESKey {
    private final @NonNull byte[] key;
    private final @NonNull byte[] iv;

    public AESKey(@NonNull byte[] key, @NonNull byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public @NonNull byte[] getKey() {
        return key;
    }

    public @NonNull byte[] getIv() {
        return iv;
    }

    @NonNull
    @Override
    public String toString() {
        // Arrays.toString prints every byte of both arrays in decimal.
        return "AESKey{" +
                "mKey=" + Arrays.toString(key) +
                ", mIv=" + Arrays.toString(iv) +
                '}';
    }
}
