package com.cynovio.android.ocr.idcard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrConfiguration;
import com.cynovio.android.ocr.OcrServiceFactory;

/**
 * {@link IdCardRecognizer} 를 생성할 수 있는 팩토리 클래스이다.
 */
public class IdCardRecognizerFactory implements OcrServiceFactory<IdCardRecognizer> {

    /**
     * 신분증 인식하는 {@link IdCardRecognizer} 생성한다.
     *
     * @param appKey    앱키
     * @param secretKey 시크릿키
     * @return {@link IdCardRecognizer}
     */
    @NonNull
    public IdCardRecognizer createRecognizer(@NonNull String appKey, @NonNull String secretKey) {
        // Every call returns a new recognizer, but all share the process-wide
        // IdCardCallbackManager.
        return new IdCardRecognizerImpl(appKey, secretKey);
    }

    /**
     * {@inheritDoc}
     *
     * @see #createRecognizer(String, String)
     */
    @Override
    @NonNull
    public IdCardRecognizer create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        // The context is not used; only the keys from the configuration matter.
        return createRecognizer(configuration.getAppKey(), configuration.getSecretKey());
    }

}
