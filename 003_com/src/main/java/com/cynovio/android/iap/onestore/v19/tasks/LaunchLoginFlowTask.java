/*
 * Runs the OneStore login step as a task. call() logs a debug line, then hands the stored Activity
 * to the inherited launchLoginFlow. That method writes an audit entry, shows the client's login
 * flow, and audits and rethrows any IapException. Every audit entry carries the LAUNCH_LOGIN task
 * name given to the base class.
 */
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
 * Task that launches the OneStore login flow.
 */
final class LaunchLoginFlowTask extends OneStoreIapTask<Void> {
    private static final String TAG = "LaunchLoginFlowTask";
    @NonNull
    private final Activity activity;

    LaunchLoginFlowTask(@NonNull OneStoreClient iapClient,
            @NonNull Activity activity,
            @Nullable String userId) {
        super(iapClient, "LAUNCH_LOGIN", userId);
        this.activity = activity;
    }

    /**
     * Test constructor that takes an injected audit logger instead of one built from the client.
     */
    @VisibleForTesting
    LaunchLoginFlowTask(@NonNull OneStoreClient iapClient,
            @NonNull IapAuditLogger iapAuditLogger,
            @NonNull Activity activity,
            @Nullable String userId) {
        super(iapClient, "LAUNCH_LOGIN", userId, iapAuditLogger);
        this.activity = activity;
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login flow launching task.");
        launchLoginFlow(activity);
        // Void admits only null, so callers learn of failure solely through a thrown IapException.
        return null;
    }
}
