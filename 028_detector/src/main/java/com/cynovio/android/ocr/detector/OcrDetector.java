package com.cynovio.android.ocr.detector;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.image.YuvPlanes;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * OCR card detector interface.
 * <p>
 * Provides synchronous detection methods for YUV buffer / planes / bitmap inputs.
 */
public interface OcrDetector {

    /**
     * Perform detection on YUV buffer input.
     *
     * @param buffer             Full single NV21 buffer.
     * @param width              Original frame width.
     * @param height             Original frame height.
     * @param rotationDegrees    Rotation in degrees ({@code 0}, {@code 90}, {@code 180}, {@code 270}).
     * @param rect     Crop rectangle in the coordinates of the image turned by the rotation.
     * @param includeDebug       {@code true} to include debug bitmap overlay.
     * @return Detection result containing success flag and bitmaps.
     * @throws IOException Throw if YUV conversion fails due to I/O error.
     */
    @NonNull
    @WorkerThread
    OcrDetectionResult detect(
            @NonNull ByteBuffer buffer,
            int width,
            int height,
            int rotationDegrees,
            @NonNull Rect rect,
            boolean includeDebug
    ) throws IOException;

    /**
     * Perform detection on YUV planes input.
     *
     * @param yuvPlanes          YUV planes.
     * @param width              Original frame width.
     * @param height             Original frame height.
     * @param rotationDegrees    Rotation in degrees ({@code 0}, {@code 90}, {@code 180}, {@code 270}).
     * @param rect     Crop rectangle in the coordinates of the image turned by the rotation.
     * @param includeDebug       {@code true} to include debug bitmap overlay.
     * @return Detection result containing success flag and bitmaps.
     * @throws IOException Throw if YUV conversion fails due to I/O error.
     */
    @NonNull
    @WorkerThread
    OcrDetectionResult detect(
            @NonNull YuvPlanes yuvPlanes,
            int width,
            int height,
            int rotationDegrees,
            @NonNull Rect rect,
            boolean includeDebug
    ) throws IOException;

    /**
     * Perform detection on bitmap input.
     *
     * @param bitmap          Source {@link Bitmap}.
     * @param rotationDegrees Rotation in degrees ({@code 0}, {@code 90}, {@code 180}, {@code 270}).
     * @param rect  Crop rectangle in the coordinates of the image turned by the rotation.
     * @param includeDebug    {@code true} to include debug bitmap overlay.
     * @return Detection result containing success flag and bitmaps.
     */
    @NonNull
    @WorkerThread
    OcrDetectionResult detect(
            @NonNull Bitmap bitmap,
            int rotationDegrees,
            @NonNull Rect rect,
            boolean includeDebug
    );

}
