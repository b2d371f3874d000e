/*
 * Extends ByteArrayOutputStream so that when the inherited buffer grows into a new array, the old
 * array is zero-filled, and close() zero-fills the current buffer; toByteArray() still returns a
 * copy, which this class does not wipe.
 */
package com.cynovio.android.ocr.security;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * {@link ByteArrayOutputStream} which zero-fills its replaced and closed buffers
 * for a secure wipe.
 */
public class SecureByteArrayOutputStream extends ByteArrayOutputStream {

    public SecureByteArrayOutputStream() {
        super(32);
    }

    public SecureByteArrayOutputStream(int size) {
        super(size);
    }

    @Override
    public synchronized void write(int b) {
        byte[] prev = buf;
        super.write(b);
        // A different array here means the parent grew the buffer by copying into a new one,
        // leaving the old contents behind.
        if (prev != buf) {
            Arrays.fill(prev, (byte)0);
        }
    }

    @Override
    public synchronized void write(@NonNull byte[] b, int off, int len) {
        byte[] prev = buf;
        super.write(b, off, len);
        if (prev != buf) {
            Arrays.fill(prev, (byte)0);
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        Arrays.fill(buf, (byte)0);
    }
}
