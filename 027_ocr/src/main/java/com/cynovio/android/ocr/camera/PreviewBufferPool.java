/*
 * Allocates the byte arrays used as camera preview callback buffers and maps each array, by
 * identity, to a ByteBuffer wrapping it, so frames delivered by the camera can be recognised and
 * passed on as ByteBuffers. clear() forgets every array, after which contains() rejects arrays
 * from earlier allocations.
 */
package com.cynovio.android.ocr.camera;

import android.graphics.ImageFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.Size;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;

/* package */ class PreviewBufferPool {

    @NonNull
    private final IdentityHashMap<byte[], ByteBuffer> buffers = new IdentityHashMap<>();

    /**
     * The size is width × height × bits per pixel, rounded up to whole bytes, plus one; for NV21
     * at 12 bits, 640x480 gives 460,800 + 1 = 460,801 bytes. The product is taken in long so it
     * cannot overflow int before the division.
     */
    @NonNull
    private static byte[] createBytes(int width, int height, int pixelFormat) {
        long sizeInBits = (long) width * height * ImageFormat.getBitsPerPixel(pixelFormat);
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0) + 1;
        return new byte[bufferSize];
    }

    @NonNull
    private static ByteBuffer wrapBuffer(@NonNull byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Callers return buffer.array() to the camera, so the buffer must be backed by exactly
        // this array.
        if (!buffer.hasArray() || buffer.array() != bytes) {
            throw new IllegalStateException("Failed to create valid buffer for camera source.");
        }

        return buffer;
    }

    @NonNull
    /* package */ byte[] allocate(@NonNull Size defaultPreviewSize, int pixelFormat) {
        byte[] bytes = createBytes(defaultPreviewSize.getWidth(), defaultPreviewSize.getHeight(), pixelFormat);
        ByteBuffer buffer = wrapBuffer(bytes);
        buffers.put(bytes, buffer);
        return bytes;
    }

    /* package */ boolean contains(@NonNull byte[] bytes) {
        return buffers.containsKey(bytes);
    }

    @Nullable
    /* package */ ByteBuffer getBuffer(@NonNull byte[] bytes) {
        return buffers.get(bytes);
    }

    /* package */ void clear() {
        buffers.clear();
    }
}
