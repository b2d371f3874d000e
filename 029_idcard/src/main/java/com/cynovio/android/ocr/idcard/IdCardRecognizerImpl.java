/*
 * Launches the ID-card recognition screen for an app key and secret key. While the screen is
 * shown, it parks the caller's callback in an IdCardCallbackManager, which by default is the
 * shared instance.
 */
package com.cynovio.android.ocr.idcard;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.OcrResults;

public class IdCardRecognizerImpl implements IdCardRecognizer {

    @NonNull
    private final String appKey;

    @NonNull
    private final String secretKey;

    @NonNull
    private final IdCardCallbackManager callbackManager;

    IdCardRecognizerImpl(@NonNull String appKey, @NonNull String secretKey) {
        this(appKey, secretKey, IdCardCallbackManager.getInstance());
    }

    /**
     * Accepts any manager, so this instance need not use the shared one that the two-argument
     * constructor supplies.
     */
    IdCardRecognizerImpl(@NonNull String appKey, @NonNull String secretKey, @NonNull IdCardCallbackManager callbackManager) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.callbackManager = callbackManager;
    }

    /**
     * 신분증 인식 화면을 실행한다.
     *
     * @see #isServiceAvailable(Context)
     */
    @MainThread
    public void launch(@NonNull Activity activity, @NonNull IdCardRecognitionCallback callback) {
        if (!isServiceAvailable(activity)) {
            // An unavailable service is reported at once with result code 2 and no card data; no
            // callback is stored and no screen is started.
            callback.onIdCardRecognized(OcrResults.newResult(2, "Service is unavailable."), null);
            return;
        }
        com.cynovio.android.ocr.idcard.ui.IdCardRecognizerIntent intent = new com.cynovio.android.ocr.idcard.ui.IdCardRecognizerIntent(activity, appKey, secretKey);
        // Stored before startActivity, replacing any callback still pending in the manager.
        callbackManager.setCallback(callback);
        activity.startActivity(intent);
    }

    /**
     * @param context {@link Context}
     * @return 서비스가 가능한지 여부
     */
    @VisibleForTesting
    boolean isServiceAvailable(@NonNull Context context) {
        return IdCardRecognitionService.isAvailable(context);
    }

}
