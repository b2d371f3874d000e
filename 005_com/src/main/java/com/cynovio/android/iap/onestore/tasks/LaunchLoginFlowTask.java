/*
 * Task that, when called, logs and then launches the store's login flow on the given activity
 * through the shared task base, returning no value.
 */
package com.cynovio.android.iap.onestore.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

final class LaunchLoginFlowTask extends OneStoreIapTask<Void> {

    private static final String TAG = "LaunchLoginFlowTask";

    @NonNull
    private final Activity activity;

    LaunchLoginFlowTask(@NonNull OneStoreClient client, @NonNull Activity activity, @Nullable String userId) {
        super(client, "LAUNCH_LOGIN", userId);
        this.activity = activity;
    }

    /**
     * Lets tests supply their own audit logger; otherwise the same as the constructor above.
     */
    @VisibleForTesting
    LaunchLoginFlowTask(@NonNull OneStoreClient client, @NonNull AuditLogger auditLogger, @NonNull Activity activity, @Nullable String userId) {
        super(client, "LAUNCH_LOGIN", userId, auditLogger);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login flow launching task.");

        // Any IapException from the launch propagates out of call unchanged, so the caller sees
        // the failure directly.
        launchLoginFlow(activity);

        return null;
    }

}
