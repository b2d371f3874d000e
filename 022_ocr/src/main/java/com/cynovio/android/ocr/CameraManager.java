/*
 * Contract for driving the camera: start it against a preview and a frame processor, toggle the
 * torch, stop, then release.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface CameraManager {
    void setTorchModeEnabled(boolean enabled);
    boolean isTorchModeEnabled();
    void start(@NonNull CameraPreview cameraPreview, @NonNull PreviewFrameProcessor previewFrameProcessor) throws IOException, CameraUnavailableException;
    void stop();
    void release();
}
