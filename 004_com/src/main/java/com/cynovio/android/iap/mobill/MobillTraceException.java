package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * The trace error that the payment server sends with a failure: its own code and message.
 */
public class MobillTraceException extends Exception {

    private final int code;

    public MobillTraceException(int code, @Nullable String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
