package com.cynovio.android.ocr.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.CameraPreview;
import com.cynovio.android.ocr.GraphicOverlay;

/**
 * View for OCR camera preview.
 */
public interface OcrCameraPreview extends CameraPreview {

    /**
     * Returns image scan area rectangle.
     *
     * @return The rectangle for image scan.
     */
    @Nullable
    Rect getImageScanRect();

    /**
     * Returns image scan area rectangle.
     *
     * @return The rectangle for image scan.
     */
    @NonNull
    Rect requireImageScanRect();

    /**
     * Returns graphic overlay view.
     *
     * @return The graphic overlay view.
     */
    @Nullable
    GraphicOverlay getGraphicOverlay();

    /**
     * Returns graphic overlay view.
     *
     * @return The graphic overlay view.
     */
    @NonNull
    GraphicOverlay requireGraphicOverlay();

    /**
     * Returns scan guide view.
     *
     * @return View.
     */
    @Nullable
    View getScanGuideView();

    /**
     * Returns scan guide view.
     *
     * @return View.
     */
    @NonNull
    View requireScanGuideView();
}
