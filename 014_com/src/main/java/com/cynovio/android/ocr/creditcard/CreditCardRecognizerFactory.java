package com.cynovio.android.ocr.creditcard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrConfiguration;
import com.cynovio.android.ocr.OcrServiceFactory;

/**
 * A factory class used to create credit-card recognition implements.
 *
 * @see CreditCardRecognizer
 */
public class CreditCardRecognizerFactory implements OcrServiceFactory<CreditCardRecognizer> {
    /**
     * Creates an instance of {@code CreditCardRecognizer}.
     *
     * @param appKey    appKey
     * @param secretKey secretKey
     * @return an instance of CreditCardRecognizer
     */
    @NonNull
    public CreditCardRecognizer createRecognizer(@NonNull String appKey, @NonNull String secretKey) {
        // Each call returns a new recognizer, and all of them share the singleton callback
        // manager.
        return new CreditCardRecognizerImpl(appKey, secretKey);
    }

    @NonNull
    @Override
    public CreditCardRecognizer create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        // The context is not used; only the configuration's app key and secret key are.
        return createRecognizer(configuration.getAppKey(), configuration.getSecretKey());
    }
}
