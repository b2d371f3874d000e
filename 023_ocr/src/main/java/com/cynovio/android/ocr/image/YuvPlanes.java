/*
 * Groups three planes in fixed Y, U, V order, each a ByteBuffer paired with a row stride and a
 * pixel stride. The constructor wraps each buffer in a YuvPlane, and the getters index the
 * resulting array.
 */
package com.cynovio.android.ocr.image;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class YuvPlanes {
    private final @NonNull YuvPlane[] planes;

    public YuvPlanes(@NonNull ByteBuffer yBuffer, @NonNull ByteBuffer uBuffer, @NonNull ByteBuffer vBuffer,
                     int yRowStride, int uRowStride, int vRowStride,
                     int yPixelStride, int uPixelStride, int vPixelStride) {
        YuvPlane y = new YuvPlane(yBuffer, yRowStride, yPixelStride);
        YuvPlane u = new YuvPlane(uBuffer, uRowStride, uPixelStride);
        YuvPlane v = new YuvPlane(vBuffer, vRowStride, vPixelStride);

        // getY, getU and getV read indices 0, 1 and 2, so this order must match them; getPlanes
        // returns this same array, so writing into it changes what those getters return.
        this.planes = new YuvPlane[]{y, u, v};
    }

    public @NonNull YuvPlane[] getPlanes() {
        return planes;
    }

    public @NonNull YuvPlane getY() {
        return planes[0]; // Y
    }

    public @NonNull YuvPlane getU() {
        return planes[1]; // U
    }

    public @NonNull YuvPlane getV() {
        return planes[2]; // V
    }

    /**
     * Stores the buffer and both strides exactly as given, with no check against the buffer's
     * size; reading code must combine them itself to locate a sample.
     */
    public static class YuvPlane {
        private final @NonNull ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        public YuvPlane(@NonNull ByteBuffer byteBuffer,
                        int rowStride,
                        int pixelStride) {
            this.buffer = byteBuffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        public @NonNull ByteBuffer getBuffer() {
            return buffer;
        }

        public int getRowStride() {
            return rowStride;
        }

        public int getPixelStride() {
            return pixelStride;
        }
    }
}
