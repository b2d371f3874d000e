/*
 * Holds at most one pending IdCardRecognitionCallback in a process-wide instance and hands one
 * result to it. setCallback stores the callback, replacing any callback still pending, and
 * notifyResult delivers a result to it.
 */
package com.cynovio.android.ocr.idcard;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.OcrResult;

public class IdCardCallbackManager {

    private static class InstanceHolder {
        @NonNull
        private static final IdCardCallbackManager INSTANCE = new IdCardCallbackManager();
    }

    public static IdCardCallbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Nullable
    private IdCardRecognitionCallback callback = null;

    @VisibleForTesting
    IdCardCallbackManager() {
    }

    @MainThread
    public void setCallback(@NonNull IdCardRecognitionCallback callback) {
        this.callback = callback;
    }

    @MainThread
    public void notifyResult(@NonNull OcrResult result, @Nullable IdCardData idCardData) {
        if (this.callback != null) {
            this.callback.onIdCardRecognized(result, idCardData);
            // The callback is dropped after the call, so it gets one result only and a later
            // notify without a new setCallback does nothing.
            this.callback = null;
        }
    }

}
