/*
 * Converts camera frame data and bitmaps: YUV_420_888 planes are repacked into an NV21 array, NV21
 * becomes a Bitmap through an in-memory JPEG, and bitmaps can be encoded to JPEG, decoded,
 * cropped, rotated and mirrored. Intermediate JPEG bytes pass through SecureByteArrayOutputStream
 * and SecureByteArray so the stream buffers and the decoded copy are zero-filled once used.
 */
package com.cynovio.android.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureByteArrayOutputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapUtils {

    @NonNull
    public static Bitmap nv21ToBitmap(
            @NonNull ByteBuffer data,
            int width,
            int height) throws IOException {
        // Rewind position to 0.
        data.rewind();

        // Copy data to byte array.
        byte[] buffer = new byte[data.limit()];
        // Reads from 0 up to limit after the rewind, so the whole frame is copied whatever the
        // caller's position was.
        data.get(buffer, 0, buffer.length);

        // Create YuvImage.
        YuvImage yuvImage = new YuvImage(buffer, ImageFormat.NV21, width, height, null);

        // Create byte array output stream.
        SecureByteArrayOutputStream outputStream = new SecureByteArrayOutputStream();

        // Compress yuv image data as jpeg format to output stream.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, outputStream);

        // Create byte array.
        SecureByteArray byteArray = SecureByteArray.wrap(outputStream.toByteArray());
        // toByteArray returned a copy, so closing here wipes only the stream's internal buffer.
        outputStream.close();

        // Byte array to bitmap,
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray.getBytes(), 0, byteArray.size(), options);
        byteArray.clear();

        return bitmap;
    }

    @NonNull
    public static byte[] yuv_420_888toNv21(
            @NonNull ByteBuffer yBuffer,
            @NonNull ByteBuffer uBuffer,
            @NonNull ByteBuffer vBuffer,
            int yPlaneRowStride,
            int uPlaneRowStride,
            int vPlaneRowStride,
            int uPlanePixelStride,
            int vPlanePixelStride,
            int width,
            int height) {
        yBuffer.rewind();
        uBuffer.rewind();
        vBuffer.rewind();

        final int ySize = yBuffer.remaining();
        int pos = 0;

        // Create byte array.
        byte[] nv21 = new byte[ySize + (width * height) / 2];

        // Copy Y row by row, skipping the row stride padding.
        for (int row = 0; row < height; row++) {
            yBuffer.get(nv21, pos, width);
            pos += width;
            // Moves from the end of the copied row to the start of the next one, skipping stride
            // minus width bytes; width 640 and stride 704 skip 64 bytes, and the clamp covers a
            // last row without padding.
            yBuffer.position(Math.min(ySize, yBuffer.position() - width + yPlaneRowStride));
        }

        int u;
        int v;
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        byte[] uRow = new byte[uPlaneRowStride];
        byte[] vRow = new byte[vPlaneRowStride];

        for (int row = 0; row < uvHeight; row++) {
            // Takes one row stride per plane, or whatever remains when the last row is shorter
            // than the stride.
            uBuffer.get(uRow, 0, Math.min(uPlaneRowStride, uBuffer.remaining()));
            vBuffer.get(vRow, 0, Math.min(vPlaneRowStride, vBuffer.remaining()));

            u = 0;
            v = 0;

            // NV21 stores chroma as V then U pairs at half resolution, and stepping by the pixel
            // stride picks each sample; 640x480 gives 240 rows of 320 pairs, 153600 bytes placed
            // after the 307200 luma bytes.
            for (int col = 0; col < uvWidth; col++) {
                // Copy V.
                nv21[pos++] = vRow[v];
                // Copy U.
                nv21[pos++] = uRow[u];

                v += vPlanePixelStride;
                u += uPlanePixelStride;
            }
        }

        return nv21;
    }

    @NonNull
    public static Bitmap byteArrayToBitmap(@NonNull byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @NonNull
    public static byte[] bitmapToByteArray(@NonNull Bitmap bitmap) throws IOException {
        SecureByteArrayOutputStream byteArrayOutputStream = new SecureByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // The returned copy is not wiped; closing clears only the stream's own buffer.
        byteArrayOutputStream.close();

        return bytes;
    }

    @NonNull
    public static Bitmap crop(
            @NonNull Bitmap bitmap,
            @NonNull Rect cropRect) {
        // The rectangle must lie within the bitmap, otherwise createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(
                bitmap,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height());
    }

    @NonNull
    public static Bitmap rotate(
            @NonNull Bitmap bitmap,
            float rotation) {
        return rotate(bitmap, rotation, false, false);
    }

    @NonNull
    public static Bitmap rotate(
            @NonNull Bitmap bitmap,
            float rotationDegrees,
            boolean isXFlipped,
            boolean isYFlipped) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Create a bitmap matrix.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // postScale runs after postRotate, so mirroring is applied to the already rotated image.
        matrix.postScale(isXFlipped ? -1.0f : 1.0f, isYFlipped ? -1.0f : 1.0f);

        Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The source is recycled only when a new bitmap came back, so callers must not use the
        // input afterwards in that case.
        if (converted != bitmap) {
            bitmap.recycle();
        }

        return converted;
    }
}
