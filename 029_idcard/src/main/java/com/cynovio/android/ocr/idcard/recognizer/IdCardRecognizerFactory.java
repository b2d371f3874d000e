package com.cynovio.android.ocr.idcard.recognizer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiFactory;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLogger;

/**
 * Factory class for creating {@link IdCardRecognizer}.
 */
public class IdCardRecognizerFactory {
    /**
     * Kept only to build recognizers on demand through create().
     */
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String secretKey;

    public IdCardRecognizerFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        this.context = context;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * Create a new {@link IdCardRecognizer}.
     *
     * @param context   The {@link Context} to use
     * @param appKey    The application key of NHN Cloud Service
     * @param secretKey The secret key corresponding to the application key
     * @return A instance of {@link IdCardRecognizer}
     */
    @NonNull
    public static IdCardRecognizer create(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // Builds the API client, the check key generator and an audit logger tagged "id-card" from
        // the same keys.
        return create(OcrApiFactory.create(context, appKey, secretKey),
                new SdkCheckKeyGenerator(appKey, secretKey),
                new OcrAuditLogger(context, "id-card", appKey, secretKey));
    }

    /**
     * Lets the API client, key generator and audit logger be passed in instead of being built from
     * keys.
     */
    @NonNull
    public static IdCardRecognizer create(@NonNull OcrApi ocrApi, @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator,
                                          @NonNull OcrAuditLogger ocrAuditLogger) {
        // IdCardDocumentRecognizer is the returned IdCardRecognizer implementation.
        return new IdCardDocumentRecognizer(ocrApi, sdkCheckKeyGenerator, ocrAuditLogger);
    }

    /**
     * Create a new {@link IdCardRecognizer} according to factory settings.
     *
     * @return A instance of {@link IdCardRecognizer}
     */
    @NonNull
    public IdCardRecognizer create() {
        // Each call builds new API, key generator and audit logger instances from the stored keys.
        return create(context, appKey, secretKey);
    }
}
