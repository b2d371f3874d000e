/*
 * Filters camera frames, runs the ID card detector on those that pass, and passes both bitmaps of
 * a successful detection to the recognition service. A frame is processed only after start(),
 * while the camera is not refocusing and when the crop rectangle has a positive width and height.
 * Every other frame only reports "not detected". The detected state reaches the optional view
 * through the main scheduler, and only when it changes. The overlay is cleared after each
 * processed frame. start() and stop() flip the started flag, reset the last reported state and
 * start or stop the service in turn.
 */
package com.cynovio.android.ocr.idcard.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.OcrDetectable;
import com.cynovio.android.ocr.detector.OcrDetectionResult;
import com.cynovio.android.ocr.detector.OcrDetector;
import com.cynovio.android.ocr.idcard.IdCardRecognitionListener;
import com.cynovio.android.ocr.idcard.recognizer.IdCardRecognitionService;
import com.cynovio.android.ocr.image.YuvPlanes;
import com.cynovio.android.ocr.scheduler.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;

class IdCardProcessorImpl implements IdCardProcessor {
    private static final String TAG = "IdCardRecognitionProcessor";

    @NonNull
    private final OcrDetector detector;
    @NonNull
    private final IdCardRecognitionService recognitionService;
    @NonNull
    private final Schedulers schedulers;
    /**
     * Set by start() and cleared by stop(). It is read by both public process overloads and again
     * by submit.
     */
    private boolean started;
    /**
     * Null means nothing has been reported since the last start() or stop(), so the next report is
     * always posted. For example, the results false, false, true post only false and then true.
     */
    @Nullable
    private Boolean lastDetected;

    public IdCardProcessorImpl(@NonNull OcrDetector detector,
                               @NonNull IdCardRecognitionService recognitionService, @NonNull Schedulers schedulers) {
        this.detector = detector;
        this.recognitionService = recognitionService;
        this.schedulers = schedulers;
    }

    /**
     * Passes the frame's width, height and rotation from the metadata, together with the crop
     * rectangle, and always sets the detector's final flag to false.
     */
    @NonNull
    private OcrDetectionResult detect(@NonNull ByteBuffer data, @NonNull FrameMetaData metaData,
                                      @NonNull Rect detectionRect)
            throws IOException {
        return detector.detect(data, metaData.getWidth(), metaData.getHeight(),
                metaData.getRotation(), detectionRect, false);
    }

    @NonNull
    private OcrDetectionResult detect(@NonNull YuvPlanes data, @NonNull FrameMetaData metaData,
                                      @NonNull Rect detectionRect)
            throws IOException {
        return detector.detect(data, metaData.getWidth(), metaData.getHeight(),
                metaData.getRotation(), detectionRect, false);
    }

    /**
     * The package-visible process overloads skip the started check, so this guard stops a stopped
     * processor from handing bitmaps to the service.
     */
    private void submit(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap) {
        if (!started) {
            return;
        }

        recognitionService.submit(originBitmap, detectedBitmap);
    }

    private void updateDetected(@NonNull OcrDetectable detectable, boolean detected) {
        // The null check must come first, because comparing the Boolean with a boolean unboxes it
        // and would throw on null.
        if (lastDetected != null && lastDetected == detected) {
            return;
        }

        // The state is recorded on the calling thread before the view update is queued, so
        // repeated identical results inside one frame burst are dropped at once.
        lastDetected = detected;
        schedulers.main().schedule(() -> detectable.setDetected(detected));
    }

    @Override
    public void setListener(@Nullable IdCardRecognitionListener listener) {
        recognitionService.setListener(listener);
    }

    @Override
    public void start() {
        started = true;
        lastDetected = null;
        recognitionService.start();
    }

    @Override
    public void stop() {
        started = false;
        lastDetected = null;
        recognitionService.stop();
    }

    @Override
    public void process(@NonNull ByteBuffer data, @NonNull FrameMetaData frameMetaData,
                        @NonNull CameraAutoFocus autoFocus,
                        @NonNull Rect detectionRect, @NonNull GraphicOverlay overlay,
                        @Nullable OcrDetectable detectableView) throws Exception {
        // A frame taken during autofocus, or one with a crop of width 0, still reports false, so
        // the view does not keep showing an old "detected" state.
        if (!started || autoFocus.isMoving() || detectionRect.width() <= 0 || detectionRect.height() <= 0) {
            if (detectableView != null) {
                updateDetected(detectableView, false);
            }
            return;
        }

        // Passes the frame to the package-visible overload. It skips the focus and crop checks and
        // does not check started itself.
        process(data, frameMetaData, detectionRect, overlay, detectableView);
    }

    @Override
    public void process(@NonNull YuvPlanes data, @NonNull FrameMetaData frameMetaData,
                        @NonNull CameraAutoFocus autoFocus,
                        @NonNull Rect detectionRect, @NonNull GraphicOverlay overlay,
                        @Nullable OcrDetectable detectableView) throws Exception {
        if (!started || autoFocus.isMoving() || detectionRect.width() <= 0 || detectionRect.height() <= 0) {
            if (detectableView != null) {
                updateDetected(detectableView, false);
            }
            return;
        }

        process(data, frameMetaData, detectionRect, overlay, detectableView);
    }

    @VisibleForTesting
    void process(@NonNull ByteBuffer data, @NonNull FrameMetaData frameMetaData, @NonNull Rect detectionRect,
                 @NonNull GraphicOverlay overlay, @Nullable OcrDetectable detectableView) throws IOException {
        // The detection time is measured on the wall clock and is used only in the success log.
        long startTime = System.currentTimeMillis();
        final OcrDetectionResult detectionResult = detect(data, frameMetaData, detectionRect);
        long elapsedTime = System.currentTimeMillis() - startTime;
        boolean detected = detectionResult.isSuccess();
        if (detected) {
            Logger.d(TAG, "ID card detected (" + elapsedTime + " ms).");

            Bitmap originBitmap = detectionResult.getOriginBitmap();
            Bitmap detectedBitmap = detectionResult.getDetectedBitmap();
            // A detection that succeeds without both bitmaps is still reported to the view as
            // detected, but nothing is submitted.
            if (originBitmap != null && detectedBitmap != null) {
                submit(originBitmap, detectedBitmap);
            }
        }

        if (detectableView != null) {
            updateDetected(detectableView, detected);
        }
        // Runs on every processed frame whatever the outcome. Frames rejected by the gate leave
        // the overlay as it is.
        overlay.clear();
    }

    /**
     * Follows the same steps as the ByteBuffer overload, except that the detector is given YUV
     * planes.
     */
    @VisibleForTesting
    void process(@NonNull YuvPlanes data, @NonNull FrameMetaData frameMetaData, @NonNull Rect detectionRect,
                 @NonNull GraphicOverlay overlay, @Nullable OcrDetectable detectableView) throws IOException {
        long startTime = System.currentTimeMillis();
        final OcrDetectionResult detectionResult = detect(data, frameMetaData, detectionRect);
        long elapsedTime = System.currentTimeMillis() - startTime;
        boolean detected = detectionResult.isSuccess();
        if (detected) {
            Logger.d(TAG, "ID card detected (" + elapsedTime + " ms).");

            Bitmap originBitmap = detectionResult.getOriginBitmap();
            Bitmap detectedBitmap = detectionResult.getDetectedBitmap();
            if (originBitmap != null && detectedBitmap != null) {
                submit(originBitmap, detectedBitmap);
            }
        }

        if (detectableView != null) {
            updateDetected(detectableView, detected);
        }
        overlay.clear();
    }
}
