package com.cynovio.android.ocr.creditcard.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * 신용 카드 표면 인식기를 실행하는 Intent
 */
public class CreditCardRecognizerIntent extends Intent {

    /* 앱키 추가 인텐트 Extras Key */
    public static final String APP_KEY = "com.cynovio.intent.extra.APP_KEY";

    /* 시크릿 키 추가 인텐트 Extras Key */
    public static final String SECRET_KEY = "com.cynovio.intent.extra.SECRET_KEY";

    /**
     * 신용 카드 표면 인식기를 실행하는 Intent를 생성한다.
     *
     * @param context 컨텍스트
     * @param appKey 앱키
     * @param secretKey 시크릿키
     */
    public CreditCardRecognizerIntent(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull String secretKey
    ) {
        // Explicit intent for CreditCardRecognizerActivity. The activity forwards these extras to
        // the scan screen.
        super(context, CreditCardRecognizerActivity.class);

        // The keys are namespaced so they do not clash with the caller's own extras.
        putExtra(APP_KEY, appKey);
        putExtra(SECRET_KEY, secretKey);
    }
}
