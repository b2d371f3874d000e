/*
 * Rotates one native image into another, chosen by one of three codes that OcrDetectorImpl maps
 * from 90, 180 and 270 degrees.
 */
package com.cynovio.android.ocr.detector;

import androidx.annotation.NonNull;

class ImageProc {
    static final int ROTATE_90_CLOCKWISE = 0;
    static final int ROTATE_180 = 1;
    static final int ROTATE_90_COUNTERCLOCKWISE = 2;

    private static native void nativeRotate(long src, long dst, int rotateCode);

    static void rotate(@NonNull Image src, @NonNull Image dst, int rotateCode) {
        nativeRotate(src.getNativePointer(), dst.getNativePointer(), rotateCode);
    }
}
