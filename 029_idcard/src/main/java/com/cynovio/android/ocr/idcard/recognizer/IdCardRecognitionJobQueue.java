package com.cynovio.android.ocr.idcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionListener;
import com.cynovio.android.ocr.scheduler.CompositeDisposable;
import com.cynovio.android.ocr.scheduler.Disposable;
import com.cynovio.android.ocr.scheduler.Schedulers;

/**
 * Tracks the recognition jobs that are in flight, from createJob until their result arrives or
 * they are removed. It forwards results to the listener.
 */
public class IdCardRecognitionJobQueue implements Disposable, IdCardRecognitionJob.Callback {
    /**
     * With a limit of 1, only one job can be pending. Until its result arrives, every further
     * submission is skipped by the service.
     */
    private static final int MAX_JOBS = 1;

    @NonNull
    private final IdCardRecognizer recognizer;
    @NonNull
    private final Schedulers schedulers;
    @Nullable
    private IdCardRecognitionListener listener;

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    IdCardRecognitionJobQueue(@NonNull IdCardRecognizer recognizer,
                              @Nullable IdCardRecognitionListener listener, @NonNull Schedulers schedulers) {
        this.recognizer = recognizer;
        this.listener = listener;
        this.schedulers = schedulers;
    }

    IdCardRecognitionJobQueue(@NonNull IdCardRecognizer recognizer, @NonNull Schedulers schedulers) {
        this(recognizer, null, schedulers);
    }

    void setListener(@Nullable IdCardRecognitionListener listener) {
        this.listener = listener;
    }

    /**
     * Create a new Recognition job.
     *
     * @param originBitmap   The origin {@link Bitmap} of image
     * @param detectedBitmap The detected {@link Bitmap} of originBitmap
     * @return The {@link Runnable} to recognize ID card
     */
    @NonNull
    Runnable createJob(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap) {
        IdCardRecognitionJob job = new IdCardRecognitionJob(recognizer, originBitmap, detectedBitmap, this, schedulers);
        // Callers must check isFull() first, because a full queue throws instead of dropping the
        // job.
        if (!isFull()) {
            disposables.add(job);
            return job;
        }

        throw new IllegalStateException("Job is full.");
    }

    /**
     * Gets job queue size.
     *
     * @return Job queue size
     */
    int size() {
        return disposables.size();
    }

    /**
     * Gets job queue is full.
     *
     * @return true if job queue is full
     */
    boolean isFull() {
        return size() >= MAX_JOBS;
    }

    /**
     * Remove a job from job queue.
     *
     * @param job The {@link Runnable} to remove.
     */
    public void remove(@NonNull Runnable job) {
        // Runnables that are not Disposable were never added by createJob, so they are ignored.
        if (job instanceof Disposable) {
            disposables.remove((Disposable) job);
        }
    }

    @Override
    public void dispose() {
        // Disposing the tracked jobs cancels their scheduled recognition and result tasks, so the
        // listener gets no result for them.
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }

    @Override
    public void onResult(@NonNull IdCardRecognitionJob runnable,
                         @NonNull OcrResult result, @Nullable IdCardRecognitionData data) {
        // The job is removed before the listener runs, so a submission made from inside the
        // listener finds room in the queue.
        remove(runnable);
        if (listener != null) {
            listener.onIdCardRecognized(result, data);
        }
    }
}
