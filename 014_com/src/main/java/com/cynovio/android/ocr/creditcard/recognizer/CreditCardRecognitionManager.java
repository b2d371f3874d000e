/*
 * Creates recognition jobs and tracks the ones still pending, capped at one at a time. A job
 * counts from createJob until its result returns through onRecognitionFinished, or until remove
 * drops it after the scheduler evicted it. While one counts, isFull is true and the service skips
 * new frames. Results go to whichever listener is set when they arrive.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionListener;
import com.cynovio.android.ocr.scheduler.CompositeDisposable;
import com.cynovio.android.ocr.scheduler.Disposable;
import com.cynovio.android.ocr.scheduler.Schedulers;

import java.util.Map;

public class CreditCardRecognitionManager implements Disposable, CreditCardRecognitionJob.Callback {
    /**
     * With a cap of one, a second createJob while the first is still counted throws.
     */
    private static final int MAX_JOB_COUNT = 1;

    @NonNull
    private final CompositeDisposable jobs = new CompositeDisposable();
    @NonNull
    private final CreditCardRecognizer recognizer;
    @NonNull
    private final Schedulers schedulers;
    @Nullable
    private CreditCardRecognitionListener listener;

    CreditCardRecognitionManager(@NonNull CreditCardRecognizer recognizer, @Nullable CreditCardRecognitionListener listener, @NonNull Schedulers schedulers) {
        this.recognizer = recognizer;
        this.listener = listener;
        this.schedulers = schedulers;
    }

    CreditCardRecognitionManager(@NonNull CreditCardRecognizer recognizer, @NonNull Schedulers schedulers) {
        this(recognizer, null, schedulers);
    }

    void setListener(@Nullable CreditCardRecognitionListener listener) {
        this.listener = listener;
    }

    @NonNull
    Runnable createJob(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap, @NonNull Map<String, Object> extras) {
        CreditCardRecognitionJob job = new CreditCardRecognitionJob(recognizer, originBitmap, detectedBitmap, extras, this, schedulers);

        // The service checks isFull before calling this, so the throw is reached only by callers
        // that skip that check.
        if (!isFull()) {
            jobs.add(job);
        } else {
            throw new IllegalStateException("Job is full.");
        }

        return job;
    }

    int jobCount() {
        return jobs.size();
    }

    boolean isFull() {
        return jobCount() >= MAX_JOB_COUNT;
    }

    public void remove(@NonNull Runnable runnable) {
        // Other runnables are ignored, since only jobs are ever added.
        if (runnable instanceof Disposable) {
            jobs.remove((Disposable) runnable);
        }
    }

    @Override
    public void dispose() {
        jobs.dispose();
    }

    @Override
    public boolean isDisposed() {
        return jobs.isDisposed();
    }

    @Override
    public void onRecognitionFinished(@NonNull CreditCardRecognitionJob job, @NonNull OcrResult result, @Nullable CreditCardRecognitionData data) {
        // The slot is freed before the listener runs, for failed results as well as successful
        // ones.
        jobs.remove(job);

        if (listener != null) {
            listener.onCreditCardRecognized(result, data);
        }
    }
}
