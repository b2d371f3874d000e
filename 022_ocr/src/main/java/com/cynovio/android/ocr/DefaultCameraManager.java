/*
 * Keeps one camera source and the current preview, creating the source lazily on the first start
 * and reusing it until release. Torch state is remembered even while no source exists and pushed
 * to the source on each start. Stop detaches the frame processor, stops the preview and clears the
 * torch flag, and release drops both references so the next start asks the factory for a fresh
 * source.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

class DefaultCameraManager implements CameraManager {
    @NonNull
    private final CameraSourceFactory sourceFactory;
    private boolean torchModeEnabled;
    @Nullable
    private CameraSource cameraSource;
    @Nullable
    private CameraPreview cameraPreview;

    DefaultCameraManager(@NonNull CameraSourceFactory sourceFactory) {
        this.sourceFactory = sourceFactory;
    }

    /**
     * Records the flag first so start can reapply it, and updates the source directly only if one
     * already exists.
     */
    @Override
    public void setTorchModeEnabled(boolean enabled) {
        torchModeEnabled = enabled;

        if (cameraSource != null) {
            cameraSource.setTorchModeEnabled(enabled);
        }
    }

    @Override
    public boolean isTorchModeEnabled() {
        return torchModeEnabled;
    }

    @Override
    public void start(@NonNull CameraPreview cameraPreview, @NonNull PreviewFrameProcessor previewFrameProcessor) throws IOException, CameraUnavailableException {
        if (cameraSource == null) {
            cameraSource = sourceFactory.create();
        }

        // Reapplied on every start, since the source may have been created after the torch was
        // set, or reused after stop cleared the flag.
        cameraSource.setTorchModeEnabled(torchModeEnabled);
        cameraSource.setPreviewFrameProcessor(previewFrameProcessor);

        this.cameraPreview = cameraPreview;
        this.cameraPreview.start(cameraSource);
    }

    @Override
    public void stop() {
        if (cameraSource != null) {
            cameraSource.setPreviewFrameProcessor(null);
        }

        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        // Reset so that the next start passes false to the source unless the torch is enabled
        // again in between.
        torchModeEnabled = false;
    }

    @Override
    public void release() {
        if (cameraPreview != null) {
            cameraPreview.release();
            cameraPreview = null;
        }

        cameraSource = null;
    }
}
