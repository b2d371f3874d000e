package com.cynovio.android.ocr.idcard.processor;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.OcrDetectable;
import com.cynovio.android.ocr.idcard.IdCardRecognitionListener;
import com.cynovio.android.ocr.image.YuvPlanes;

import java.nio.ByteBuffer;

/**
 * {@link IdCardProcessor} implementations should process frame and recognize document.
 * Handle {@link OcrDetectable}, {@link CameraAutoFocus}, {@link GraphicOverlay}.
 */
public interface IdCardProcessor {
    /**
     * Sets {@link IdCardRecognitionListener} to {@link IdCardProcessor}.
     * This listener will be called with the recognition result.
     *
     * @param listener The {@link IdCardRecognitionListener} to be set
     */
    void setListener(@Nullable IdCardRecognitionListener listener);

    /**
     * Initializes last detected flag and start recognition service.
     */
    void start();

    /**
     * Stops OCR and cleanup resources.
     * Disposes all waiting jobs and stops the recognition service.
     */
    void stop();

    /**
     * Processes incoming {@link ByteBuffer} video camera frame for OCR.
     * <p>
     * This method works only {@link IdCardProcessor#start()} was called previously.
     *
     * @param data           Frame data
     * @param frameMetaData  Frame meta data
     * @param autoFocus      The {@link CameraAutoFocus} to use
     * @param detectionRect  Crop rectangle
     * @param overlay        The {@link GraphicOverlay} to clear
     * @param detectableView The {@link OcrDetectable} to call {@link OcrDetectable#setDetected(boolean)}
     */
    void process(@NonNull ByteBuffer data, @NonNull FrameMetaData frameMetaData, @NonNull CameraAutoFocus autoFocus,
                 @NonNull Rect detectionRect, @NonNull GraphicOverlay overlay, @Nullable OcrDetectable detectableView)
            throws Exception;

    /**
     * Processes incoming {@link YuvPlanes} video camera frame for OCR.
     * <p>
     * This method works only {@link IdCardProcessor#start()} was called previously.
     *
     * @param data           Frame data
     * @param frameMetaData  Frame meta data
     * @param autoFocus      The {@link CameraAutoFocus} to use
     * @param detectionRect  Crop rectangle
     * @param overlay        The {@link GraphicOverlay} to clear
     * @param detectableView The {@link OcrDetectable} to call {@link OcrDetectable#setDetected(boolean)}
     */
    void process(@NonNull YuvPlanes data, @NonNull FrameMetaData frameMetaData, @NonNull CameraAutoFocus autoFocus,
                 @NonNull Rect detectionRect, @NonNull GraphicOverlay overlay, @Nullable OcrDetectable detectableView)
            throws Exception;
}
