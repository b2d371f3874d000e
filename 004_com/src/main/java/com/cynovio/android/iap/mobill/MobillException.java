package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A failed call to the payment server, carrying its {@link MobillResult}.
 */
public class MobillException extends Exception {

    @NonNull
    private final MobillResult result;

    public MobillException(@NonNull MobillResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public MobillException(int code, @Nullable String message) {
        this(new MobillResult(code, message, null));
    }

    public MobillException(int code, @Nullable String message, @Nullable Throwable cause) {
        this(new MobillResult(code, message, cause));
    }

    @NonNull
    public MobillResult getResult() {
        return result;
    }
}
