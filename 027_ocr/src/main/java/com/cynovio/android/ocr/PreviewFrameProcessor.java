package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.image.YuvPlanes;

import java.nio.ByteBuffer;

/**
 * Preview frame processor interface.
 */
public interface PreviewFrameProcessor {

    /**
     * Process preview data. (Not YUV format)
     *
     * @param data      preview data
     * @param metaData  preview frame metadata
     * @param autoFocus camera auto-focus event
     * @throws Exception processing exceptions
     */
    void process(@NonNull ByteBuffer data, @NonNull FrameMetaData metaData, @NonNull CameraAutoFocus autoFocus) throws Exception;

    /**
     * Process YUV format preview data.
     *
     * @param planes    YUV planes
     * @param metaData  preview frame metadata
     * @param autoFocus camera auto-focus event
     * @throws Exception processing exceptions
     */
    void process(@NonNull YuvPlanes planes, @NonNull FrameMetaData metaData, @NonNull CameraAutoFocus autoFocus) throws Exception;

    /**
     * Stop processing preview.
     */
    void stop();
}
