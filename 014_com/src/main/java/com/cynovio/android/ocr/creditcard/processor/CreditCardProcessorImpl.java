/*
 * Handles each camera frame. When the processor is started, focus has settled and the search
 * rectangle is non-empty, it runs the OCR detector on the frame. On success it hands the original
 * and detected bitmaps to the recognition service, and it reports the detected state to an
 * optional indicator. The started flag gates both frame processing and job submission, and start
 * and stop also reset the last posted state so the next frame posts again. Detection runs on the
 * caller's thread; only the indicator update is posted to the main scheduler. The ByteBuffer and
 * YuvPlanes paths differ only in the detector overload they call.
 */
package com.cynovio.android.ocr.creditcard.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.creditcard.CreditCardDetectable;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionListener;
import com.cynovio.android.ocr.creditcard.recognizer.CreditCardRecognitionService;
import com.cynovio.android.ocr.detector.OcrDetectionResult;
import com.cynovio.android.ocr.detector.OcrDetector;
import com.cynovio.android.ocr.image.YuvPlanes;
import com.cynovio.android.ocr.scheduler.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import eldavik.BitmapGraphic;

class CreditCardProcessorImpl implements CreditCardProcessor {
    private static final String TAG = "CreditCardRecognitionProcessor";
    /**
     * Passed as the last argument of every detector call.
     */
    private static final boolean DEBUG_DETECTION = false;
    private static final boolean DEBUG_OVERLAY = false;
    @NonNull
    private final OcrDetector detector;
    @NonNull
    private final CreditCardRecognitionService recognitionService;
    @NonNull
    private final Schedulers schedulers;
    /**
     * Set by start and cleared by stop; read both by process and by submitJob.
     */
    private boolean started;
    /**
     * Last state posted to the indicator; null means nothing has been posted since the last start
     * or stop, so the next notification always goes through.
     */
    @Nullable
    private Boolean lastDetected;

    public CreditCardProcessorImpl(@NonNull OcrDetector detector, @NonNull CreditCardRecognitionService recognitionService, @NonNull Schedulers schedulers) {
        this.detector = detector;
        this.recognitionService = recognitionService;
        this.schedulers = schedulers;
    }

    @NonNull
    private OcrDetectionResult detect(@NonNull ByteBuffer data, @NonNull FrameMetaData frameMetaData, @NonNull Rect detectionRect) throws IOException {
        // Width, height and rotation come from the frame metadata and are passed along with the
        // search rectangle.
        return detector.detect(data, frameMetaData.getWidth(), frameMetaData.getHeight(), frameMetaData.getRotation(), detectionRect, DEBUG_DETECTION);
    }

    @NonNull
    private OcrDetectionResult detect(@NonNull YuvPlanes yuvPlanes, @NonNull FrameMetaData frameMetaData, @NonNull Rect detectionRect) throws IOException {
        return detector.detect(yuvPlanes, frameMetaData.getWidth(), frameMetaData.getHeight(), frameMetaData.getRotation(), detectionRect, DEBUG_DETECTION);
    }

    private void submitJob(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap, @NonNull Map<String, Object> extras) {
        // Checked again here because processFrame can be called directly, which bypasses the gate
        // in process.
        if (!started) {
            return;
        }

        recognitionService.submit(originBitmap, detectedBitmap, extras);
    }

    /**
     * Only changes reach the main thread: true, true, false posts twice, first true and then
     * false.
     */
    private void notifyDetected(@NonNull CreditCardDetectable creditCardDetectable, boolean detected) {
        // lastDetected is a boxed Boolean, so comparing it with the primitive unboxes it; the null
        // check must come first or that unboxing would throw.
        if (lastDetected != null && lastDetected == detected) {
            return;
        }

        // Updated on the calling thread before the post, so the next frame compares against the
        // value just queued rather than the one the indicator shows yet.
        lastDetected = detected;
        schedulers.main()
            .schedule(() -> creditCardDetectable.setDetected(detected));
    }

    @Override
    public void setListener(@Nullable CreditCardRecognitionListener listener) {
        recognitionService.setListener(listener);
    }

    @Override
    public void start() {
        started = true;
        // Reset so the first frame after start posts its state even when it matches the last state
        // posted before.
        lastDetected = null;
        // The service must be started before submit has any effect, since its manager exists only
        // between its own start and stop.
        recognitionService.start();
    }

    @Override
    public void stop() {
        started = false;
        lastDetected = null;
        // Stopping the service disposes its manager and stops its scheduler.
        recognitionService.stop();
    }

    @Override
    public void process(@NonNull ByteBuffer data,
                        @NonNull FrameMetaData frameMetaData,
                        @NonNull CameraAutoFocus autoFocus,
                        @NonNull Rect detectionRect,
                        @NonNull GraphicOverlay graphicOverlay,
                        @Nullable CreditCardDetectable detectable) throws Exception {
        // Any of these skips detection and reports not detected. For example, a 0 by 200
        // rectangle, or a frame arriving while the lens is still focusing, turns a shown indicator
        // off once.
        if (!started || autoFocus.isMoving() || detectionRect.width() <= 0 || detectionRect.height() <= 0) {
            if (detectable != null) {
                notifyDetected(detectable, false);
            }
            return;
        }

        processFrame(data, frameMetaData, detectionRect, graphicOverlay, detectable);
    }

    @Override
    public void process(@NonNull YuvPlanes yuvPlanes,
                        @NonNull FrameMetaData frameMetaData,
                        @NonNull CameraAutoFocus autoFocus,
                        @NonNull Rect detectionRect,
                        @NonNull GraphicOverlay graphicOverlay,
                        @Nullable CreditCardDetectable detectable) throws Exception {
        // Same gate as the buffer overload.
        if (!started || autoFocus.isMoving() || detectionRect.width() <= 0 || detectionRect.height() <= 0) {
            if (detectable != null) {
                notifyDetected(detectable, false);
            }
            return;
        }

        processFrame(yuvPlanes, frameMetaData, detectionRect, graphicOverlay, detectable);
    }

    @VisibleForTesting
    void processFrame(@NonNull ByteBuffer data,
                      @NonNull FrameMetaData frameMetaData,
                      @NonNull Rect detectionRect,
                      @NonNull GraphicOverlay graphicOverlay,
                      @Nullable CreditCardDetectable detectable) throws IOException {
        // Wall-clock milliseconds; start is later sent as start_time, and latency covers detection
        // alone.
        long start = System.currentTimeMillis();
        OcrDetectionResult result = detect(data, frameMetaData, detectionRect);
        long end = System.currentTimeMillis();
        long latency = end - start;

        boolean detected = result.isSuccess();

        if (detected) {
            Logger.d(TAG, "Credit card detected (" + latency + " ms).");
            Bitmap originBitmap = result.getOriginBitmap();
            Bitmap detectedBitmap = result.getDetectedBitmap();
            // A successful result that lacks either bitmap still counts as detected for the
            // indicator but submits no job.
            if (originBitmap != null && detectedBitmap != null) {
                Map<String, Object> extras = new HashMap<>();
                // CreditCardRecognitionJob later adds recognition_latency and end_time to this
                // same map.
                extras.put("start_time", start);
                extras.put("detection_latency", latency);

                submitJob(originBitmap, detectedBitmap, extras);
            }
        }

        if (detectable != null) {
            notifyDetected(detectable, detected);
        }

        // Cleared on every processed frame, so a debug bitmap lasts only until the next processed
        // frame; skipped frames leave the overlay as it was.
        graphicOverlay.clear();

        Bitmap debugBitmap = result.getDebugBitmap();
        if (debugBitmap != null) {
            // Placed at the rectangle's left and top values.
            graphicOverlay.add(new BitmapGraphic(graphicOverlay, debugBitmap, detectionRect.left, detectionRect.top));
        }
    }

    @VisibleForTesting
    void processFrame(@NonNull YuvPlanes yuvPlanes,
                      @NonNull FrameMetaData frameMetaData,
                      @NonNull Rect detectionRect,
                      @NonNull GraphicOverlay graphicOverlay,
                      @Nullable CreditCardDetectable detectable) throws IOException {
        // Same steps as the buffer overload; when changing either overload, keep the two in step.
        long start = System.currentTimeMillis();
        OcrDetectionResult result = detect(yuvPlanes, frameMetaData, detectionRect);
        long end = System.currentTimeMillis();
        long latency = end - start;

        boolean detected = result.isSuccess();

        if (detected) {
            Logger.d(TAG, "Credit card detected (" + latency + " ms).");
            Bitmap originBitmap = result.getOriginBitmap();
            Bitmap detectedBitmap = result.getDetectedBitmap();
            if (originBitmap != null && detectedBitmap != null) {
                Map<String, Object> extras = new HashMap<>();
                extras.put("start_time", start);
                extras.put("detection_latency", latency);

                submitJob(originBitmap, detectedBitmap, extras);
            }
        }

        if (detectable != null) {
            notifyDetected(detectable, detected);
        }

        graphicOverlay.clear();

        Bitmap debugBitmap = result.getDebugBitmap();
        if (debugBitmap != null) {
            graphicOverlay.add(new BitmapGraphic(graphicOverlay, debugBitmap, detectionRect.left, detectionRect.top));
        }
    }
}
