/*
 * Performs one ID card recognition on the io scheduler and hands the outcome to its callback on
 * the main scheduler. Each task it schedules is added to its own CompositeDisposable, so dispose()
 * passes them all on for disposal. The disposed flag is checked before the work is scheduled and
 * again before the result is posted.
 */
package com.cynovio.android.ocr.idcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.scheduler.CompositeDisposable;
import com.cynovio.android.ocr.scheduler.Disposable;
import com.cynovio.android.ocr.scheduler.Schedulers;

public class IdCardRecognitionJob implements Runnable, Disposable {
    @NonNull
    private final IdCardRecognizer recognizer;
    @NonNull
    private final Bitmap originBitmap;
    @NonNull
    private final Bitmap detectedBitmap;
    @NonNull
    private final Callback callback;
    @NonNull
    private final Schedulers schedulers;

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only by dispose() and never cleared, so a disposed job stays inert.
     */
    private boolean disposed = false;

    IdCardRecognitionJob(@NonNull IdCardRecognizer recognizer, @NonNull Bitmap originBitmap,
                         @NonNull Bitmap detectedBitmap, @NonNull Callback callback, @NonNull Schedulers schedulers) {
        this.recognizer = recognizer;
        this.originBitmap = originBitmap;
        this.detectedBitmap = detectedBitmap;
        this.callback = callback;
        this.schedulers = schedulers;
    }

    private void notifyResult(@NonNull OcrResult result, @Nullable IdCardRecognitionData data) {
        if (disposed) {
            return;
        }

        // The callback receives this job as well, so the queue can remove the exact job that
        // finished.
        Disposable disposable = schedulers.main().schedule(() -> callback.onResult(this, result, data));
        disposables.add(disposable);
    }

    /**
     * Each call schedules a fresh recognition. Nothing here prevents a second run.
     */
    @Override
    public void run() {
        if (disposed) {
            return;
        }

        Disposable disposable = schedulers.io().schedule(() -> {
            IdCardRecognitionData data = null;
            // The result starts as SUCCESS. An OcrException replaces it with the exception's own
            // result and leaves data null. Only OcrException is caught.
            OcrResult ocrResult = OcrResults.SUCCESS;
            try {
                data = recognizer.recognize(originBitmap, detectedBitmap);
            } catch (OcrException exception) {
                ocrResult = exception.toResult();
            }
            // The job may be disposed while recognize() is still running, so notifyResult checks
            // the flag again before posting.
            notifyResult(ocrResult, data);
        });
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        // The flag is set before disposal, so any task already running sees it and skips its
        // callback.
        disposed = true;
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    interface Callback {
        void onResult(@NonNull IdCardRecognitionJob runnable,
                      @NonNull OcrResult result, @Nullable IdCardRecognitionData data);
    }
}
