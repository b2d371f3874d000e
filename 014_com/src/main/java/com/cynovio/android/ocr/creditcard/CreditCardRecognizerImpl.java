/*
 * Launches the card-scanning activity and routes its result back through the shared callback
 * manager. launch first checks whether the recognition service is available; if not, it calls the
 * callback at once with result code 2, a message and null card data, and starts nothing. Otherwise
 * it builds an intent carrying the app and secret keys, registers the callback, then starts the
 * activity, and the manager passes on a result to that callback only once.
 */
package com.cynovio.android.ocr.creditcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.creditcard.ui.CreditCardRecognizerIntent;

class CreditCardRecognizerImpl implements CreditCardRecognizer {
    @NonNull
    private final CreditCardRecognitionCallbackManager callbackManager;
    @NonNull
    private final String appKey;
    @NonNull
    private final String secretKey;

    /**
     * Uses the process-wide singleton manager.
     */
    CreditCardRecognizerImpl(@NonNull String appKey, @NonNull String secretKey) {
        this(appKey, secretKey, CreditCardRecognitionCallbackManager.getInstance());
    }

    /**
     * Accepts any manager, so a caller can supply one in place of the singleton.
     */
    CreditCardRecognizerImpl(
            @NonNull String appKey,
            @NonNull String secretKey,
            @NonNull CreditCardRecognitionCallbackManager callbackManager
    ) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.callbackManager = callbackManager;
    }

    @MainThread
    public void launch(@NonNull Activity activity, @NonNull CreditCardRecognitionCallback callback) {
        if (!isServiceAvailable(activity)) {
            callback.onCreditCardRecognized(OcrResults.newResult(2, "Service is unavailable."), null);
            return;
        }

        Intent intent = new CreditCardRecognizerIntent(activity, appKey, secretKey);
        // Registered before the activity starts so the result can find it; a second launch
        // replaces an earlier callback that has not yet been notified.
        callbackManager.setCallback(callback);
        activity.startActivity(intent);
    }

    /**
     * Kept as a separate method so the availability check can be overridden on its own.
     */
    @VisibleForTesting
    boolean isServiceAvailable(@NonNull Context context) {
        return CreditCardRecognitionService.isAvailable(context);
    }
}
