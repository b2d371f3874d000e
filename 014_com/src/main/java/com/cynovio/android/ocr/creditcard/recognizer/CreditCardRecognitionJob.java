/*
 * Runs one recognition of a detected card off the main thread and delivers the outcome on the main
 * scheduler. run posts the recognizer call to the io scheduler. When it returns, timing is added
 * to the extras and attached to the data, and the callback is posted to main. Both posted tasks
 * are added to one composite that dispose disposes, and the disposed flag stops any later post.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.scheduler.CompositeDisposable;
import com.cynovio.android.ocr.scheduler.Disposable;
import com.cynovio.android.ocr.scheduler.Schedulers;

import java.util.Map;

public class CreditCardRecognitionJob implements Runnable, Disposable {
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();
    @NonNull
    private final CreditCardRecognizer recognizer;
    @NonNull
    private final Bitmap originBitmap;
    @NonNull
    private final Bitmap detectedBitmap;
    @NonNull
    private final Schedulers schedulers;
    @NonNull
    private final Map<String, Object> extras;
    @NonNull
    private final Callback callback;
    /**
     * Plain field written by dispose and read inside the io task before posting the result.
     */
    private boolean disposed = false;

    CreditCardRecognitionJob(@NonNull CreditCardRecognizer recognizer,
                             @NonNull Bitmap originBitmap,
                             @NonNull Bitmap detectedBitmap,
                             @NonNull Map<String, Object> extras,
                             @NonNull Callback callback,
                             @NonNull Schedulers schedulers) {
        this.recognizer = recognizer;
        this.originBitmap = originBitmap;
        this.detectedBitmap = detectedBitmap;
        this.extras = extras;
        this.callback = callback;
        this.schedulers = schedulers;
    }

    private void notifyResult(@NonNull OcrResult result, @Nullable CreditCardRecognitionData data) {
        // Once disposed, the job returns without posting, so a job that finishes after disposal
        // never reaches the callback.
        if (disposed) {
            return;
        }

        Disposable disposable = schedulers.main()
            .schedule(() -> callback.onRecognitionFinished(this, result, data));
        disposables.add(disposable);
    }

    @Override
    public void run() {
        if (disposed) {
            return;
        }

        Disposable disposable = schedulers.io().schedule(() -> {
            // Starts as success; an OcrException replaces it with the exception's own result and
            // leaves data null.
            OcrResult result = OcrResults.SUCCESS;
            long start = System.currentTimeMillis();
            CreditCardRecognitionData data = null;
            try {
                data = recognizer.recognize(originBitmap, detectedBitmap);
            } catch (OcrException e) {
                result = e.toResult();
            }

            // Only non-null data gets the extras, so a failed recognition reports its result with
            // null data and no timing.
            if (data != null) {
                long end = System.currentTimeMillis();

                // For example, a recognize call running from 1000 to 1450 ms adds 450 as
                // recognition_latency and 1450 as end_time, next to start_time and
                // detection_latency put by the processor.
                extras.put("recognition_latency", end - start);
                extras.put("end_time", end);

                data.putExtras(extras);
            }

            notifyResult(result, data);
        });

        // Tracked with the main-thread post so dispose reaches both.
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        disposed = true;
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    interface Callback {
        void onRecognitionFinished(@NonNull CreditCardRecognitionJob job, @NonNull OcrResult result, @Nullable CreditCardRecognitionData data);
    }
}
