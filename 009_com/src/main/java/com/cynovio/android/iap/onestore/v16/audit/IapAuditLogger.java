package com.cynovio.android.iap.onestore.v16.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.OneStoreClient;

/**
 * Logger for write audit with IAP library. It provides a standard way to write the audit.
 *
 * @see AuditParamKeys AuditParamKeys for key item description
 * @see AuditTaskNames AuditTaskNames for default task name
 * @see AuditParams AuditParams for params description
 * @see DefaultIapAuditLogger#buildProductInfo(com.cynovio.android.iap.IapProduct)  List of audit parameter for product
 * @see DefaultIapAuditLogger#buildPurchaseInfo(com.cynovio.android.iap.IapPurchase)  List of audit parameter for purchase
 * @see DefaultIapAuditLogger#buildReceiptInfo(com.cynovio.android.iap.onestore.OneStoreClient.Purchase) List of audit
 *                                                                                                        parameter for
 *                                                                                                        receipt data
 * @see DefaultIapAuditLogger#buildUserInfo(String)  List of audit parameter for user
 */
public abstract class IapAuditLogger {

    /**
     * Create a {@link IapAuditLogger} instance.
     *
     * @param client the {@link OneStoreClient} instance
     * @return a {@link IapAuditLogger} instance
     */
    public static IapAuditLogger create(@NonNull OneStoreClient client) {
        // The returned logger casts the client to IapClient when it is built, so the client must
        // also be an IapClient or this call throws ClassCastException. Every entry records the
        // client's app key, service zone, store code and billing API version along with the task
        // and action. The overloads without an exception write at debug level. The ones with an
        // exception write at error level and add error code, message, stack trace and source. A
        // null user id is written as an empty string.
        return new DefaultIapAuditLogger(client);
    }

    /**
     * Write audit log of debug level.
     *
     * @param taskName   Write task name
     * @param actionName Action name
     * @param message    Message string
     * @param userId     current user id
     */
    public abstract void log(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                             @Nullable String userId);

    /**
     * Write audit log of debug level.
     *
     * @param taskName   Write task name
     * @param actionName Action name
     * @param message    Message string
     * @param userId     current user id
     * @param params     the params of write item
     */
    public abstract void log(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                             @Nullable String userId, @Nullable AuditParams params);

    /**
     * Write audit log of error level.
     *
     * @param taskName   Write task name
     * @param actionName Action name
     * @param message    Message string
     * @param userId     current user id
     * @param exception  Exception instance
     */
    public abstract void log(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                             @Nullable String userId, @NonNull IapException exception);

    /**
     * Write audit log of error level.
     *
     * @param taskName   Write task name
     * @param actionName Action name
     * @param message    Message string
     * @param userId     current user id
     * @param exception  Exception instance
     * @param params     the params of write item
     */
    public abstract void log(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                             @Nullable String userId, @NonNull IapException exception, @Nullable AuditParams params);
}
