package com.cynovio.android.iap.amazon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.amazon.billing.BillingException;
import com.cynovio.android.iap.amazon.billing.BillingResults;

/**
 * Makes the {@link IapException}s of the Amazon store.
 */
public final class AmazonIapExceptions {

    private AmazonIapExceptions() {
    }

    /**
     * The error of the Amazon billing client, as the IAP result its code converts to.
     */
    @NonNull
    public static IapException toIapException(@NonNull BillingException e) {
        return new IapException(BillingResults.fromException(e));
    }

    @NonNull
    public static IapException createIapException(@NonNull String message) {
        return createIapException(message, null);
    }

    /**
     * An error (code 6) of the store's own work, such as its database.
     */
    @NonNull
    public static IapException createIapException(@NonNull String message, @Nullable Throwable cause) {
        return new IapException(BillingResults.createError(message, cause));
    }
}
