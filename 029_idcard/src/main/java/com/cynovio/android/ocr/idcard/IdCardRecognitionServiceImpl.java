/*
 * Runs ID-card recognition on live camera frames. start remembers the preview, starts the camera
 * with an inner PreviewProcessor, then starts the recognition processor. Each delivered frame goes
 * through PreviewProcessor, which takes the scan rectangle, overlay and scan guide from the
 * current preview and passes them with the frame to the processor. The cameraPreview field acts as
 * the shared switch: stop and release set it to null, after which incoming frames are dropped.
 */
package com.cynovio.android.ocr.idcard;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.CameraManager;
import com.cynovio.android.ocr.CameraUnavailableException;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.OcrDetectable;
import com.cynovio.android.ocr.PreviewFrameProcessor;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.image.YuvPlanes;
import com.cynovio.android.ocr.view.OcrCameraPreview;

import java.io.IOException;
import java.nio.ByteBuffer;

class IdCardRecognitionServiceImpl implements IdCardRecognitionService {

    @NonNull
    private static final String TAG = "IdCardRecognitionService";

    @NonNull
    private final CameraManager cameraManager;

    @NonNull
    private final com.cynovio.android.ocr.idcard.processor.IdCardProcessor processor;

    @Nullable
    private OcrCameraPreview cameraPreview;

    @NonNull
    private final OcrAuditLogger auditLogger;

    IdCardRecognitionServiceImpl(@NonNull CameraManager cameraManager, @NonNull com.cynovio.android.ocr.idcard.processor.IdCardProcessor idCardRecognitionProcessor, @NonNull OcrAuditLogger auditLogger) {
        this.cameraManager = cameraManager;
        this.processor = idCardRecognitionProcessor;
        this.auditLogger = auditLogger;
    }

    /**
     * 카메라 토치 모드를 설정한다.
     *
     * @see #isTorchModeEnabled()
     */
    public void setTorchModeEnabled(boolean enabled) {
        cameraManager.setTorchModeEnabled(enabled);
    }

    /**
     * 카메라 토치 모드가 켜져 있는지 여부를 반환한다.
     *
     * @see #setTorchModeEnabled(boolean)
     */
    public boolean isTorchModeEnabled() {
        return cameraManager.isTorchModeEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(@NonNull OcrCameraPreview cameraPreview) throws IOException {
        Logger.d(TAG, "start");
        // Set before the camera starts so the first frames already find a preview; it stays set
        // even if starting the camera fails below.
        this.cameraPreview = cameraPreview;
        try {
            cameraManager.start(cameraPreview, new IdCardRecognitionServiceImpl.PreviewProcessor());
        } catch (CameraUnavailableException e) {
            // The failure is audited before it is rethrown as IOException, and processor.start is
            // then not reached.
            auditLogger.logError(e);
            throw new IOException("Not available camera service.", e);
        }
        processor.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        Logger.d(TAG, "stop");
        // Cleared first so frames still arriving while the processor and camera shut down return
        // early in PreviewProcessor.
        cameraPreview = null;
        processor.stop();
        cameraManager.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        Logger.d(TAG, "release");
        cameraPreview = null;
        // Unlike stop, only the camera is released here; this method does not stop the processor.
        cameraManager.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIdCardRecognitionListener(@Nullable IdCardRecognitionListener listener) {
        processor.setListener(listener);
    }

    private class PreviewProcessor implements PreviewFrameProcessor {

        public void process(
                @NonNull ByteBuffer data,
                @NonNull FrameMetaData frameMetaData,
                @NonNull CameraAutoFocus autoFocus
        ) throws Exception {
            // Read once into a local so every use in this call sees the same preview, even if stop
            // or release clears the field meanwhile.
            OcrCameraPreview preview = cameraPreview;
            if (preview == null) {
                return;
            }
            View scanGuideView = preview.requireScanGuideView();
            // The guide view is handed on only when it implements OcrDetectable; any other view is
            // passed as null.
            processor.process(
                    data,
                    frameMetaData,
                    autoFocus,
                    preview.requireImageScanRect(),
                    preview.requireGraphicOverlay(),
                    (scanGuideView instanceof OcrDetectable) ? (OcrDetectable) scanGuideView : null
            );
        }

        /**
         * Same flow as the ByteBuffer overload, for frames that arrive as separate YUV planes.
         */
        public void process(@NonNull YuvPlanes yuvPlanes, @NonNull FrameMetaData frameMetaData, @NonNull CameraAutoFocus cameraAutoFocus) throws Exception {
            OcrCameraPreview preview = cameraPreview;
            if (preview == null) {
                return;
            }
            View scanGuideView = preview.requireScanGuideView();
            processor.process(
                    yuvPlanes,
                    frameMetaData,
                    cameraAutoFocus,
                    preview.requireImageScanRect(),
                    preview.requireGraphicOverlay(),
                    (scanGuideView instanceof OcrDetectable) ? (OcrDetectable) scanGuideView : null
            );
        }

        /**
         * Makes the same processor.stop call that the service's own stop makes.
         */
        public void stop() {
            processor.stop();
        }
    }

}
