package com.cynovio.android.ocr.detector;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * OCR detection result.
 * <p>
 * Holds success flag and nullable bitmaps (original / detected / debug).
 */
public class OcrDetectionResult {
    /**
     * As built by OcrDetectorImpl, originBitmap and detectedBitmap are non-null only when success
     * is true. debugBitmap depends only on whether debug output was requested, so it can be
     * present even on failure.
     */
    private final boolean success;
    @Nullable
    private final Bitmap originBitmap;
    @Nullable
    private final Bitmap detectedBitmap;
    @Nullable
    private final Bitmap debugBitmap;

    /**
     * Constructor.
     *
     * @param success        Detection success flag.
     * @param originBitmap   Original bitmap (nullable).
     * @param detectedBitmap Detected bitmap (nullable).
     * @param debugBitmap    Debug bitmap (nullable).
     */
    public OcrDetectionResult(boolean success, @Nullable Bitmap originBitmap, @Nullable Bitmap detectedBitmap, @Nullable Bitmap debugBitmap) {
        this.success = success;
        this.originBitmap = originBitmap;
        this.detectedBitmap = detectedBitmap;
        this.debugBitmap = debugBitmap;
    }

    /**
     * Get detection success flag.
     *
     * @return {@code true} if success, {@code false} otherwise.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Get original bitmap.
     *
     * @return Original bitmap, or {@code null} if not available.
     */
    @Nullable
    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    /**
     * Get detected bitmap.
     *
     * @return Detected bitmap, or {@code null} if not available.
     */
    @Nullable
    public Bitmap getDetectedBitmap() {
        return detectedBitmap;
    }

    /**
     * Get debug bitmap.
     *
     * @return Debug bitmap, or {@code null} if not enabled.
     */
    @Nullable
    public Bitmap getDebugBitmap() {
        return debugBitmap;
    }
}
