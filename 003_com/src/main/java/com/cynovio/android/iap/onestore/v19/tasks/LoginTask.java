package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.minotro_2;
import com.cynovio.android.iap.onestore.v19.audit.nnca1c;

/**
 * Task named "LOGIN". Unlike the purchase tasks it extends nnca1k rather than OneStoreIapTask. Its
 * only work is nnca1f(), and it returns null on success.
 */
final class LoginTask extends nnca1k<Void> {

    @NonNull
    private static final String TAG = "LoginTask";

    LoginTask(@NonNull minotro_2 iapClient, @Nullable String userId) {
        super(iapClient, "LOGIN", userId);
    }

    @VisibleForTesting
    LoginTask(@NonNull minotro_2 iapClient, @Nullable String userId, @NonNull nnca1c iapAuditLogger) {
        super(iapClient, "LOGIN", userId, iapAuditLogger);
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        nnca1f();

        return null;
    }

}
