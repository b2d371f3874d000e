/*
 * Connects frame submissions to a recognition scheduler while holding no more jobs than the
 * manager allows. The manager exists only between start and stop, and the listener is also kept
 * here so a manager made on a later start receives it. submit creates a job through the manager.
 * If the scheduler is full, it first evicts a queued job and removes that job from the manager,
 * then queues the new one.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionListener;
import com.cynovio.android.ocr.scheduler.DocumentRecognitionScheduler;
import com.cynovio.android.ocr.scheduler.DocumentRecognitionSchedulerImpl;
import com.cynovio.android.ocr.scheduler.Schedulers;

import java.util.Map;

class CreditCardRecognitionServiceImpl implements CreditCardRecognitionService {
    @NonNull
    private static final String TAG = "CreditCardDocumentRecognitionService";
    @NonNull
    private final CreditCardRecognizer recognizer;
    @NonNull
    private final DocumentRecognitionScheduler scheduler;
    @NonNull
    private final Schedulers schedulers;
    @Nullable
    private CreditCardRecognitionManager manager;
    @Nullable
    private CreditCardRecognitionListener listener;

    CreditCardRecognitionServiceImpl(@NonNull CreditCardRecognizer recognizer, @NonNull DocumentRecognitionScheduler recognitionScheduler, @NonNull Schedulers schedulers) {
        this.recognizer = recognizer;
        this.scheduler = recognitionScheduler;
        this.schedulers = schedulers;
    }

    CreditCardRecognitionServiceImpl(@NonNull CreditCardRecognizer recognizer, @NonNull Schedulers schedulers) {
        this(recognizer, new DocumentRecognitionSchedulerImpl(), schedulers);
    }

    private static void log(@NonNull String message) {
        // Logs only when this library's build config DEBUG flag is set.
        if (BuildConfig.DEBUG) {
            Logger.d(TAG, message);
        }
    }

    @Override
    public void setListener(@Nullable CreditCardRecognitionListener listener) {
        // Also applied to a live manager, so jobs already running report to the new listener.
        if (manager != null) {
            manager.setListener(listener);
        }

        this.listener = listener;
    }

    @Override
    public void start() {
        // A repeated start keeps the existing manager and its jobs.
        if (manager == null) {
            manager = new CreditCardRecognitionManager(recognizer, listener, schedulers);
        }

        scheduler.start();
    }

    @Override
    public void stop() {
        if (manager != null) {
            manager.dispose();
            // Null afterwards, so submissions between stop and the next start are skipped.
            manager = null;
        }

        scheduler.stop();
    }

    @Override
    public void submit(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap, @NonNull Map<String, Object> extras) {
        // For example, while one job is still recognizing, each newly detected frame is dropped
        // here rather than queued.
        if (manager == null || manager.isFull()) {
            log("Skip job.");
            return;
        }

        Runnable job = manager.createJob(originBitmap, detectedBitmap, extras);

        if (scheduler.isFull()) {
            log("Scheduler is full.");
            // The evicted job is also removed from the manager; otherwise it would hold the only
            // slot with no result to free it.
            Runnable removedJob = scheduler.remove();
            if (removedJob != null) {
                manager.remove(removedJob);
            }
        }

        scheduler.add(job);
    }
}
