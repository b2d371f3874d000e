/*
 * Wraps a caller-supplied byte array without copying it, so get and set act on that array
 * directly, and zero-fills it on clear() or when the garbage collector finalizes the wrapper.
 */
package com.cynovio.android.ocr.security;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Arrays;

public class SecureByteArray {

    @NonNull
    private final byte[] bytes;

    @VisibleForTesting
    SecureByteArray(@NonNull byte[] bytes) {
        this.bytes = bytes;
    }

    @NonNull
    public static SecureByteArray wrap(@NonNull byte[] bytes) {
        return new SecureByteArray(bytes);
    }

    public int size() {
        return bytes.length;
    }

    public byte get(int index) {
        return bytes[index];
    }

    public void set(int index, byte value) {
        bytes[index] = value;
    }

    /**
     * Returns the wrapped array itself, so a later clear() also wipes what the caller holds.
     */
    @NonNull
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    protected void finalize() throws Throwable {
        clear();
        super.finalize();
    }

    public void clear() {
        Arrays.fill(bytes, (byte)0);
    }
}
