package com.cynovio.android.iap.onestore.v19.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;

/**
 * Task that passes the activity to launchUpdateOrInstallFlow. It returns no value and reports
 * failure only by throwing IapException.
 */
final class LaunchUpdateOrInstallFlowTask extends OneStoreIapTask<Void> {

    @NonNull
    private static final String TAG = "LaunchUpdateOrInstallFlowTask";

    @NonNull
    private final Activity activity;

    /**
     * Production constructor. The overload taking an IapAuditLogger lets tests supply the audit
     * logger.
     */
    LaunchUpdateOrInstallFlowTask(@NonNull OneStoreClient iapClient, @NonNull Activity activity, @Nullable String userId) {
        super(iapClient, "LAUNCH_UPDATE_OR_INSTALL", userId);
        this.activity = activity;
    }

    @VisibleForTesting
    LaunchUpdateOrInstallFlowTask(@NonNull OneStoreClient iapClient, @NonNull IapAuditLogger iapAuditLogger,
                                  @NonNull Activity activity, @Nullable String userId) {
        super(iapClient, "LAUNCH_UPDATE_OR_INSTALL", userId, iapAuditLogger);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the update or install flow launching task.");

        launchUpdateOrInstallFlow(activity);

        return null;
    }

}
