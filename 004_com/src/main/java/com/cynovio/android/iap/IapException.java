package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An IAP failure, carrying its {@link IapResult}. The message and cause are those of the result.
 */
public class IapException extends Exception {

    @NonNull
    private final IapResult result;

    public IapException(@NonNull IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapException(int code, @NonNull String message) {
        this(new IapResult(code, message));
    }

    public IapException(int code, @NonNull String message, @Nullable Throwable cause) {
        this(new IapResult(code, message, cause));
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }
}
