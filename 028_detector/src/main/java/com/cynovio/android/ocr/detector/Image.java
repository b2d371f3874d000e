/*
 * Wraps a pointer to a native image object and exposes its size, a data upload and a cropping
 * constructor. Every constructor gets its pointer from a native factory. The other classes pass
 * that pointer to native rotate, convert and detect calls, and finalize releases it.
 */
package com.cynovio.android.ocr.detector;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

class Image {
    private final long nativePointer;

    Image(long nativeObj) {
        this.nativePointer = nativeObj;
    }

    Image() {
        this(nativeImage0());
    }

    Image(int width, int height, int imageType) {
        this(nativeImage1(width, height, imageType));
    }

    Image(int width, int height, int imageType, @NonNull ByteBuffer buffer) {
        this(nativeImage2(width, height, imageType, buffer));
    }

    /**
     * Passes the left and top corner plus the width and height of the rect, not its right and
     * bottom edges.
     */
    Image(@NonNull Image image, @NonNull Rect rect) {
        this(nativeImage3(image.nativePointer, rect.left, rect.top, rect.width(), rect.height()));
    }

    private static native long nativeImage0();

    private static native long nativeImage1(int width, int height, int imageType);

    private static native long nativeImage2(int width, int height, int imageType, @NonNull ByteBuffer buffer);

    private static native long nativeImage3(long nativeImage, int left, int top, int width, int height);

    private static native void nativeDelete(long nativeObj);

    private static native int nativeGetWidth(long nativeObj);

    private static native int nativeGetHeight(long nativeObj);

    private static native void nativePut(long nativeObj, @NonNull byte[] buffer, int bufferLength);

    long getNativePointer() {
        return nativePointer;
    }

    int getWidth() {
        return nativeGetWidth(nativePointer);
    }

    int getHeight() {
        return nativeGetHeight(nativePointer);
    }

    void putData(@NonNull byte[] buffer) {
        nativePut(nativePointer, buffer, buffer.length);
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native object when the wrapper is collected, so a pointer from
        // getNativePointer must not outlive its wrapper.
        nativeDelete(nativePointer);
        super.finalize();
    }
}
