package com.cynovio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Checked exception carrying a PushApiResultCode value beside its message; isSuccess reports
 * whether that code equals OK (0), and PushTokenApi copies code and message into a
 * CynoVioPushException.
 */
public class PushApiException extends Exception {

    private final int mCode;

    public PushApiException(int code, @NonNull String message) {
        this(code, message, null);
    }

    public PushApiException(int code, @NonNull String message, @Nullable Throwable cause) {
        super(message, cause);

        mCode = code;
    }

    public boolean isSuccess() {
        return mCode == PushApiResultCode.OK;
    }

    public int getCode() {
        return mCode;
    }
}
