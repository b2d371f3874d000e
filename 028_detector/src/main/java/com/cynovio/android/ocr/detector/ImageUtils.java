/*
 * Copies pixels between an Android Bitmap and a native image in either direction. The caller
 * supplies the output, already created and, for bitmaps, already sized.
 */
package com.cynovio.android.ocr.detector;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

class ImageUtils {
    private static native void nativeBitmapToImage(@NonNull Bitmap bitmap, long nativeImage);

    private static native void nativeImageToBitmap(long nativeImage, @NonNull Bitmap bitmap);

    static void bitmapToImage(@NonNull Bitmap bitmap, @NonNull Image outImage) {
        nativeBitmapToImage(bitmap, outImage.getNativePointer());
    }

    static void imageToBitmap(@NonNull Image image, @NonNull Bitmap outBitmap) {
        nativeImageToBitmap(image.getNativePointer(), outBitmap);
    }
}
