package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A failed push server call; the code is the PushApiResultCode of the cause (e.g. 40401).
 */
public class CynoVioPushException extends Exception {
    private final int code;

    public CynoVioPushException(int code, @NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
