package com.cynovio.android.ocr.idcard.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * 신분증 인식기를 실행하는 Intent
 */
public class IdCardRecognizerIntent extends Intent {

    /* 앱키 추가 인텐트 Extras Key */
    public static final String APP_KEY = "com.cynovio.intent.extra.APP_KEY";

    /* 시크릿 키 추가 인텐트 Extras Key */
    public static final String SECRET_KEY = "com.cynovio.intent.extra.SECRET_KEY";

    /**
     * 신분증 인식기를 실행하는 Intent를 생성한다.
     *
     * @param context 컨텍스트
     * @param appKey 앱키
     * @param secretKey 시크릿키
     */
    public IdCardRecognizerIntent(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull String secretKey
    ) {
        // Explicit intent for IdCardRecognizerActivity. The activity forwards these extras to the
        // scan screen, whose ScanViewModel reads the keys under these names.
        super(context, IdCardRecognizerActivity.class);

        putExtra(APP_KEY, appKey);
        putExtra(SECRET_KEY, secretKey);
    }
}
