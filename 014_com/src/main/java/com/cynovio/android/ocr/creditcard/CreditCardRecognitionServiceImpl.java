/*
 * Connects the camera to the card processor: start stores the preview, applies the saved scan
 * orientation, starts the camera with an inner frame handler, and only then starts the processor.
 * For every camera frame the handler reads the current preview and, if one is set, passes the
 * frame together with the preview's scan rectangle, overlay and optional detectable guide view to
 * the processor. stop and release both clear the preview, so frames that arrive afterwards are
 * dropped; stop also stops the processor and camera, while release releases the camera. Torch
 * state and the listener are passed straight to the camera manager and processor.
 */
package com.cynovio.android.ocr.creditcard;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.CameraManager;
import com.cynovio.android.ocr.CameraUnavailableException;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.PreviewFrameProcessor;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.creditcard.processor.CreditCardProcessor;
import com.cynovio.android.ocr.image.YuvPlanes;

import java.io.IOException;
import java.nio.ByteBuffer;

class CreditCardRecognitionServiceImpl implements CreditCardRecognitionService {
    @NonNull
    private static final String TAG = "CreditCardRecognitionService";

    @NonNull
    private final CameraManager cameraManager;
    @NonNull
    private final CreditCardProcessor processor;
    @NonNull
    private final OcrAuditLogger auditLogger;

    /**
     * Kept here so an orientation set before start still reaches the preview when start runs.
     */
    private int scanOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Shared with the frame handler; set by start and cleared by stop and release, and a null
     * value tells the handler to skip frames.
     */
    @Nullable
    private CreditCardCameraPreview cameraPreview;

    CreditCardRecognitionServiceImpl(
            @NonNull CameraManager cameraManager,
            @NonNull CreditCardProcessor creditCardRecognitionProcessor,
            @NonNull OcrAuditLogger auditLogger
    ) {
        this.cameraManager = cameraManager;
        processor = creditCardRecognitionProcessor;
        this.auditLogger = auditLogger;
    }

    /**
     * The value is saved even with no preview so a later start can apply it, and it reaches a
     * running preview at once.
     */
    @Override
    public void setScanOrientation(int orientation) {
        scanOrientation = orientation;
        if (cameraPreview != null) {
            cameraPreview.setScanOrientation(orientation);
        }
    }

    @Override
    public int getScanOrientation() {
        return scanOrientation;
    }

    @Override
    public void setTorchModeEnabled(boolean enabled) {
        cameraManager.setTorchModeEnabled(enabled);
    }

    @Override
    public boolean isTorchModeEnabled() {
        return cameraManager.isTorchModeEnabled();
    }

    /**
     * Order matters: the preview is stored before the camera starts, so the first frames already
     * find it.
     */
    @Override
    public void start(@NonNull CreditCardCameraPreview preview) throws IOException {
        Logger.d(TAG, "start");

        cameraPreview = preview;

        preview.setScanOrientation(scanOrientation);

        try {
            //noinspection deprecation
            cameraManager.start(cameraPreview, new PreviewFrameProcessorImpl());
        } catch (CameraUnavailableException e) {
            // The camera failure is sent to the audit log, then rethrown as IOException with the
            // original as cause; the processor is then never started.
            auditLogger.logError(e);
            throw new IOException("Not available camera service.", e);
        }

        // Reached only after the camera has started without error.
        processor.start();
    }

    @Override
    public void stop() {
        Logger.d(TAG, "stop");

        // Cleared first, so frames still arriving while the processor and camera shut down hit the
        // null check and are ignored.
        cameraPreview = null;

        processor.stop();
        cameraManager.stop();
    }

    @Override
    public void release() {
        Logger.d(TAG, "release");

        cameraPreview = null;

        // Unlike stop, this path does not call the processor itself.
        cameraManager.release();
    }

    @Override
    public void setCreditCardRecognitionListener(@Nullable CreditCardRecognitionListener listener) {
        // A null listener is passed through unchanged.
        processor.setListener(listener);
    }

    /**
     * Receives camera frames in either a single buffer or YUV planes and forwards both forms to
     * the processor the same way.
     */
    private class PreviewFrameProcessorImpl implements PreviewFrameProcessor {
        @Override
        public void process(
                @NonNull ByteBuffer data,
                @NonNull FrameMetaData frameMetaData,
                @NonNull CameraAutoFocus cameraAutoFocus
        ) throws Exception {
            // Reading the field once into a local keeps the null check and all later calls on the
            // same preview, even if stop clears the field at the same time.
            CreditCardCameraPreview current = cameraPreview;
            if (current == null) {
                return;
            }

            // The guide view goes to the processor as a detectable only when it implements
            // CreditCardDetectable; any other view is passed as null.
            View preview = current.requireScanGuideView();
            processor.process(
                    data,
                    frameMetaData,
                    cameraAutoFocus,
                    current.requireImageScanRect(),
                    current.requireGraphicOverlay(),
                    preview instanceof CreditCardDetectable ? (CreditCardDetectable) preview : null);
        }

        @Override
        public void process(
                @NonNull YuvPlanes yuvPlanes,
                @NonNull FrameMetaData frameMetaData,
                @NonNull CameraAutoFocus cameraAutoFocus
        ) throws Exception {
            // Same snapshot and null check as the buffer form, so both frame formats stop together
            // when the preview is cleared.
            CreditCardCameraPreview current = cameraPreview;
            if (current == null) {
                return;
            }

            View preview = current.requireScanGuideView();
            processor.process(
                    yuvPlanes,
                    frameMetaData,
                    cameraAutoFocus,
                    current.requireImageScanRect(),
                    current.requireGraphicOverlay(),
                    preview instanceof CreditCardDetectable ? (CreditCardDetectable) preview : null);
        }

        @Override
        public void stop() {
            // Lets the camera side stop the processor through this handler.
            processor.stop();
        }

        private PreviewFrameProcessorImpl() {
        }
    }
}
