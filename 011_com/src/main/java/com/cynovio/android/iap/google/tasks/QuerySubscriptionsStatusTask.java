/*
 * Fetches the user's subscription statuses after checking registration, optionally including
 * expired subscriptions, and audits any non-empty result.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditParams;

import java.util.List;

class QuerySubscriptionsStatusTask extends GoogleIapTask<List<IapSubscriptionStatus>> {
    /**
     * Passed unchanged to querySubscriptionsStatus, which decides what "expired" means.
     */
    private final boolean includeExpiredSubscriptions;

    QuerySubscriptionsStatusTask(@NonNull GoogleIapClient iapClient,
                                 @Nullable IapAccount iapAccount,
                                 boolean includeExpiredSubscriptions) {
        super(iapClient, "QUERY_SUBSCRIPTIONS_STATUS", iapAccount);
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }

    @VisibleForTesting
    QuerySubscriptionsStatusTask(@NonNull GoogleIapClient iapClient,
                                 @Nullable IapAccount iapAccount,
                                 @NonNull AuditLogger iapAuditLogger,
                                 boolean includeExpiredSubscriptions) {
        super(iapClient, "QUERY_SUBSCRIPTIONS_STATUS", iapAccount, iapAuditLogger);
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapSubscriptionStatus> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the subscriptions status query task.");

        // Must come first: an exception here ends the task before the status query runs.
        checkUserRegistered();

        List<IapSubscriptionStatus> subscriptionStatusList = querySubscriptionsStatus(includeExpiredSubscriptions);

        IapLog.d("GoogleIapTask", "Subscriptions status query was successful: " + subscriptionStatusList);

        // Only a non-empty list is audited, though the list is returned either way.
        if (!subscriptionStatusList.isEmpty()) {
            AuditParams auditParams = AuditParams.builder()
                    .setSubscriptionsStatus(subscriptionStatusList)
                    .build();

            logAuditEvent("QUERY_SUBSCRIPTIONS_STATUS", "Subscriptions status query was successful(" + subscriptionStatusList.size() + " purchases).", auditParams);
        }

        return subscriptionStatusList;
    }
}
