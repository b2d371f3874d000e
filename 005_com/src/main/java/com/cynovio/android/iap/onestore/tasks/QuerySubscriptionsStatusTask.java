/*
 * Queries the user's subscription statuses, with expired subscriptions included only when asked.
 * After checking the user ID, it forwards the flag to querySubscriptionsStatus. It then records a
 * non-empty result in the audit log and returns the list.
 */
package com.cynovio.android.iap.onestore.tasks;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditEvent;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

import java.util.List;

/**
 * The task that queries the subscriptions status.
 */
class QuerySubscriptionsStatusTask extends OneStoreIapTask<List<IapSubscriptionStatus>> {

    private static final String TAG = "QuerySubscriptionsStatusTask";

    /**
     * Decides whether expired subscriptions are part of the result; it is forwarded unchanged to
     * the query.
     */
    private final boolean includeExpiredSubscriptions;

    QuerySubscriptionsStatusTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                 final boolean includeExpiredSubscriptions) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }

    /**
     * Constructor that supplies the audit logger directly instead of the default one.
     */
    @SuppressLint("VisibleForTests")
    QuerySubscriptionsStatusTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                 final boolean includeExpiredSubscriptions, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapSubscriptionStatus> call() throws IapException {
        IapLog.d(TAG, "Execute the subscriptions status query task.");

        // Checked before the status query is made.
        validateUserId();

        final List<IapSubscriptionStatus> subscriptions = querySubscriptionsStatus(includeExpiredSubscriptions);
        IapLog.d(TAG, "Subscriptions status query was successful: " + subscriptions);

        // An empty list is returned without an audit record. The audit message counts the entries
        // as purchases.
        if (!subscriptions.isEmpty()) {
            final AuditEvent auditEvent = AuditEvent.builder()
                    .withSubscriptions(subscriptions)
                    .build();

            recordAuditWithParams("QUERY_SUBSCRIPTIONS_STATUS",
                    "Subscriptions status query was successful(" + subscriptions.size() + " purchases).", auditEvent);
        }

        return subscriptions;
    }

}
