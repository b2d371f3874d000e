package com.cynovio.android.ocr.idcard.recognizer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.scheduler.Schedulers;

/**
 * Factory class for creating {@link IdCardRecognitionService}.
 */
public class IdCardRecognitionServiceFactory {
    /**
     * Built once per service factory. Each create() still gets a new recognizer from it.
     */
    @NonNull
    private final IdCardRecognizerFactory recognizerFactory;
    @NonNull
    private final Schedulers schedulers;

    public IdCardRecognitionServiceFactory(@NonNull Context context, @NonNull String appKey,
                                           @NonNull String secretKey, @NonNull Schedulers schedulers) {
        this.recognizerFactory = new IdCardRecognizerFactory(context, appKey, secretKey);
        this.schedulers = schedulers;
    }

    /**
     * Create a new {@link IdCardRecognitionService} according to factory settings.
     *
     * @return A instance of {@link IdCardRecognitionService}
     */
    @NonNull
    public IdCardRecognitionService create() {
        // Each service gets its own recognizer and its own default recognition scheduler, but
        // shares the factory's Schedulers.
        return new IdCardRecognitionServiceImpl(recognizerFactory.create(), schedulers);
    }
}
