/*
 * Contract for a preview surface that runs a given camera source, then stops and releases it.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface CameraPreview {
    void start(@NonNull CameraSource cameraSource) throws IOException, CameraUnavailableException;
    void stop();
    void release();
}
