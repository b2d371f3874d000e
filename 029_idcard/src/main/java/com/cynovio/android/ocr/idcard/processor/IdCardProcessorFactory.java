package com.cynovio.android.ocr.idcard.processor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.detector.OcrDetectorFactory;
import com.cynovio.android.ocr.idcard.recognizer.IdCardRecognitionServiceFactory;
import com.cynovio.android.ocr.scheduler.ProcessorSchedulers;
import com.cynovio.android.ocr.scheduler.Schedulers;

/**
 * Factory class for creating {@link IdCardProcessor}.
 */
public class IdCardProcessorFactory {
    /**
     * The one Schedulers instance is passed both to the recognition service factory and to every
     * processor, so detection state updates and recognition callbacks go through the same main
     * scheduler.
     */
    @NonNull
    private final OcrDetectorFactory detectorFactory;
    @NonNull
    private final IdCardRecognitionServiceFactory recognitionServiceFactory;
    @NonNull
    private final Schedulers schedulers;

    /**
     * Create a new IdCardProcessorFactory instance.
     *
     * @param context The {@link Context} to use
     * @param appKey The application key of NHN Cloud Service
     * @param secretKey The secret key corresponding to the application key
     */
    public IdCardProcessorFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // Uses the default ProcessorSchedulers for background and main-thread work.
        this(context, appKey, secretKey, new ProcessorSchedulers());
    }

    /**
     * Create a new IdCardProcessorFactory instance.
     *
     * @param context The {@link Context} to use
     * @param appKey The application key of NHN Cloud Service
     * @param secretKey The secret key corresponding to the application key
     * @param schedulers The scheduler for scheduling in background thread and main thread
     */
    public IdCardProcessorFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey,
                                  @NonNull Schedulers schedulers) {
        this(new OcrDetectorFactory(),
                new IdCardRecognitionServiceFactory(context, appKey, secretKey, schedulers),
                schedulers);
    }

    /**
     * Takes ready-made collaborators so they can be replaced, for example by test doubles.
     */
    public IdCardProcessorFactory(@NonNull OcrDetectorFactory detectorFactory,
                                  @NonNull IdCardRecognitionServiceFactory recognitionServiceFactory, @NonNull Schedulers schedulers) {
        this.detectorFactory = detectorFactory;
        this.recognitionServiceFactory = recognitionServiceFactory;
        this.schedulers = schedulers;
    }

    /**
     * Create a new {@link IdCardProcessor} according to factory settings.
     *
     * @return A instance of {@link IdCardProcessor}
     */
    @NonNull
    public IdCardProcessor create() {
        // Every call builds a new detector and a new recognition service, so processors from one
        // factory share no detection or job state.
        return new IdCardProcessorImpl(detectorFactory.create(), recognitionServiceFactory.create(), schedulers);
    }
}
