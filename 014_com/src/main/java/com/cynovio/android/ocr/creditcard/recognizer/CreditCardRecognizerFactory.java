/*
 * Creates recognition services from a provider built once from the context and the two keys. Each
 * service wraps a new recognizer from that provider, and all of them share the same Schedulers
 * instance.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.scheduler.Schedulers;

public class CreditCardRecognizerFactory {
    @NonNull
    private final CreditCardRecognizerProvider provider;
    @NonNull
    private final Schedulers schedulers;

    public CreditCardRecognizerFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey, @NonNull Schedulers schedulers) {
        this.provider = new CreditCardRecognizerProvider(context, appKey, secretKey);
        this.schedulers = schedulers;
    }

    @NonNull
    public CreditCardRecognitionService createService() {
        return new CreditCardRecognitionServiceImpl(provider.create(), schedulers);
    }
}
