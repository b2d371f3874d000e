/*
 * Builds credit card processors by pairing an OCR detector with a new recognition service and a
 * scheduler set. The two convenience constructors chain down to the three-argument one. Along the
 * way they fill in default schedulers and a recognizer factory built from the context and the two
 * keys.
 */
package com.cynovio.android.ocr.creditcard.processor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.creditcard.recognizer.CreditCardRecognizerFactory;
import com.cynovio.android.ocr.detector.OcrDetectorFactory;
import com.cynovio.android.ocr.scheduler.ProcessorSchedulers;
import com.cynovio.android.ocr.scheduler.Schedulers;

public class CreditCardProcessorFactory {
    @NonNull
    private final OcrDetectorFactory detectorFactory;
    @NonNull
    private final CreditCardRecognizerFactory recognizerFactory;
    @NonNull
    private final Schedulers schedulers;

    /**
     * Supplies a new ProcessorSchedulers as the scheduler set.
     */
    public CreditCardProcessorFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        this(context, appKey, secretKey, new ProcessorSchedulers());
    }

    public CreditCardProcessorFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey, @NonNull Schedulers schedulers) {
        this(new OcrDetectorFactory(), new CreditCardRecognizerFactory(context, appKey, secretKey, schedulers), schedulers);
    }

    public CreditCardProcessorFactory(@NonNull OcrDetectorFactory detectorFactory, @NonNull CreditCardRecognizerFactory recognizerFactory, @NonNull Schedulers schedulers) {
        this.detectorFactory = detectorFactory;
        this.recognizerFactory = recognizerFactory;
        this.schedulers = schedulers;
    }

    @NonNull
    public CreditCardProcessor create() {
        // Asks for a detector and a new service on each call, while the same Schedulers instance
        // goes to every processor this factory creates.
        return new CreditCardProcessorImpl(detectorFactory.create(), recognizerFactory.createService(), schedulers);
    }
}
