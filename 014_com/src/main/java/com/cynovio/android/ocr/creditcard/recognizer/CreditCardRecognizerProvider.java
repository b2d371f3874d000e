/*
 * Assembles credit card recognizers from a context and two keys, either from the values stored by
 * the constructor or through the static methods. The three-argument static method builds an OCR
 * API client, a check key generator and an audit logger tagged credit-card. It then hands them to
 * the other static method, which wraps them in a document recognizer.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiFactory;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLogger;

public class CreditCardRecognizerProvider {
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String secretKey;

    public CreditCardRecognizerProvider(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        this.context = context;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * Each call constructs a new key generator and audit logger and asks OcrApiFactory for an API
     * client.
     */
    @NonNull
    public static CreditCardRecognizer create(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        return create(
            OcrApiFactory.create(context, appKey, secretKey),
            new SdkCheckKeyGenerator(appKey, secretKey),
            new OcrAuditLogger(context, "credit-card", appKey, secretKey));
    }

    @NonNull
    public static CreditCardRecognizer create(@NonNull OcrApi ocrApi, @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator, @NonNull OcrAuditLogger auditLogger) {
        return new CreditCardDocumentRecognizer(ocrApi, sdkCheckKeyGenerator, auditLogger);
    }

    /**
     * Passes the stored context and keys to the static method, so each call builds a recognizer
     * with new parts.
     */
    @NonNull
    public CreditCardRecognizer create() {
        return create(context, appKey, secretKey);
    }
}
