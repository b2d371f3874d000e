package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of a push call. Code 0 is success; 101 means no token from the push provider, 104 a
 * push server failure and 105 a token that was never registered.
 */
public class PushResult {
    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    public PushResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public PushResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @NonNull
    public static PushResult newSuccess() {
        return new PushResult(0, "SUCCESS");
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushResult{code=" + code + ", message='" + message + "', cause=" + cause + '}';
    }
}
