package com.cynovio.android.ocr.creditcard;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.OcrResult;

/**
 * Callback manager for returning the result of credit card recognition.
 */
public class CreditCardRecognitionCallbackManager {

    @Nullable
    private CreditCardRecognitionCallback callback = null;

    /**
     * Gets the instance of callback manager that internally singleton.
     *
     * @return callback manager
     */
    public static CreditCardRecognitionCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    @VisibleForTesting
    CreditCardRecognitionCallbackManager() {
    }

    /**
     * Sets callback for receiving result of credit card recognition.
     *
     * @param callback callback object
     */
    @MainThread
    public void setCallback(@NonNull CreditCardRecognitionCallback callback) {
        // Replaces any callback still waiting, and the replaced one is never notified.
        this.callback = callback;
    }

    /**
     * Notifies callback for receiving result of credit card recognition.
     *
     * @param result credit card data
     */
    @MainThread
    public void notifyRecognized(@NonNull OcrResult ocrResult, @Nullable CreditCardData result) {
        // The callback fires at most once: it is cleared right after it is notified, so a later
        // notifyRecognized does nothing until setCallback is called again.
        if (callback != null) {
            callback.onCreditCardRecognized(ocrResult, result);
            callback = null;
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final CreditCardRecognitionCallbackManager INSTANCE = new CreditCardRecognitionCallbackManager();
    }
}
