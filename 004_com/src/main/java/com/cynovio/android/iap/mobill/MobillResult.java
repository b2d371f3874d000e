package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of a call to the payment server: its code (0 is success), message and cause.
 */
public class MobillResult {

    private final int code;
    @Nullable
    private final String message;
    @Nullable
    private final Throwable cause;

    public MobillResult(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillResult{code=" + code + ", message=" + message + ", cause=" + cause + "}";
    }
}
