/*
 * Takes detected bitmaps and turns them into recognition jobs. A job queue allows at most one job
 * at a time, and a DocumentRecognitionScheduler runs the jobs. The queue exists only between
 * start() and stop(). The listener is also stored here so that a queue built later still receives
 * it. submit drops a frame when there is no queue or the queue is full. Otherwise it creates a
 * job, and if the scheduler is full it first evicts the job waiting there, removing it from the
 * queue too, and then adds the new job.
 */
package com.cynovio.android.ocr.idcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.idcard.IdCardRecognitionListener;
import com.cynovio.android.ocr.scheduler.DocumentRecognitionScheduler;
import com.cynovio.android.ocr.scheduler.DocumentRecognitionSchedulerImpl;
import com.cynovio.android.ocr.scheduler.Schedulers;

class IdCardRecognitionServiceImpl implements IdCardRecognitionService {
    @NonNull
    private static final String TAG = "IdCardDocumentRecognitionService";

    @NonNull
    private final IdCardRecognizer recognizer;
    @NonNull
    private final DocumentRecognitionScheduler recognitionScheduler;
    @NonNull
    private final Schedulers schedulers;

    @Nullable
    private IdCardRecognitionListener listener;
    @Nullable
    private IdCardRecognitionJobQueue jobQueue;

    IdCardRecognitionServiceImpl(@NonNull IdCardRecognizer recognizer, @NonNull Schedulers schedulers) {
        this(recognizer, new DocumentRecognitionSchedulerImpl(), schedulers);
    }

    IdCardRecognitionServiceImpl(@NonNull IdCardRecognizer recognizer,
                                 @NonNull DocumentRecognitionScheduler recognitionScheduler,
                                 @NonNull Schedulers schedulers) {
        this.recognizer = recognizer;
        this.recognitionScheduler = recognitionScheduler;
        this.schedulers = schedulers;
    }

    /**
     * Messages are logged only when the library's DEBUG flag is true.
     */
    private static void log(@NonNull String message) {
        if (BuildConfig.DEBUG) {
            Logger.d(TAG, message);
        }
    }

    @Override
    public void setListener(@Nullable IdCardRecognitionListener listener) {
        // The listener goes to the live queue, if there is one, and is kept so the queue built by
        // the next start() uses it.
        if (jobQueue != null) {
            jobQueue.setListener(listener);
        }
        this.listener = listener;
    }

    @Override
    public void start() {
        // A repeated start() keeps the existing queue and its jobs and only starts the scheduler
        // again.
        if (jobQueue == null) {
            jobQueue = new IdCardRecognitionJobQueue(this.recognizer, listener, schedulers);
        }
        recognitionScheduler.start();
    }

    @Override
    public void stop() {
        if (jobQueue != null) {
            // The queue is disposed and then dropped, so submit skips every frame until start()
            // builds a new queue.
            jobQueue.dispose();
            jobQueue = null;
        }
        recognitionScheduler.stop();
    }

    @Override
    public void submit(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap) {
        // With one job in progress, the queue size is 1, which meets the limit of 1, so new frames
        // are skipped until onResult removes that job. This check also keeps createJob from
        // throwing its "Job is full." exception.
        if (jobQueue == null || jobQueue.isFull()) {
            log("Skip job.");
            return;
        }

        Runnable job = jobQueue.createJob(originBitmap, detectedBitmap);
        if (recognitionScheduler.isFull()) {
            log("Scheduler is full.");
            // Remove old waiting job from queue.
            Runnable oldJob = recognitionScheduler.remove();
            // remove() can return null. The queue ignores any job that is not a Disposable.
            if (oldJob != null) {
                jobQueue.remove(oldJob);
            }
        }

        recognitionScheduler.add(job);
    }
}
