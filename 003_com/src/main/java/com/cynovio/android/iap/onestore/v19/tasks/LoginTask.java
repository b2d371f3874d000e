package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;

/**
 * Task named "LOGIN". Unlike the purchase tasks it extends ReprocessPurchasesTask rather than
 * OneStoreIapTask. Its only work is reprocessInAppPurchases(), and it returns null on success.
 */
final class LoginTask extends ReprocessPurchasesTask<Void> {

    @NonNull
    private static final String TAG = "LoginTask";

    LoginTask(@NonNull OneStoreClient iapClient, @Nullable String userId) {
        super(iapClient, "LOGIN", userId);
    }

    @VisibleForTesting
    LoginTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "LOGIN", userId, iapAuditLogger);
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        reprocessInAppPurchases();

        return null;
    }

}
