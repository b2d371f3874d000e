package com.cynovio.android.iap.mycard.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mycard.MyCardIapClient;

/**
 * The audit logger class for mycard.
 */
public abstract class AuditLogger {
    /**
     * Creates audit logger
     *
     * @param client {@link MyCardIapClient} instance
     * @return {AuditLogger} instance
     */
    public static AuditLogger create(@NonNull MyCardIapClient client) {
        // Returns a DefaultAuditLogger bound to this client. Every entry it writes carries the
        // client's app key, service zone, store code and billing API version. The underlying
        // core AuditLogger is looked up from the client's context, so the client must be able to
        // provide one.
        return new DefaultAuditLogger(client);
    }

    /**
     * Output debug level log without params
     *
     * @param task    Running operation name
     * @param action  Action detail name
     * @param message Message for log
     * @param userId  User ID
     */
    public abstract void logDebug(@NonNull String task, @NonNull String action, @NonNull String message,
                                  @Nullable String userId);

    /**
     * Output debug level log with params
     *
     * @param task    Running operation name
     * @param action  Action detail name
     * @param message Message for log
     * @param userId  User ID
     * @param params  {@link AuditParams} instance
     */
    public abstract void logDebug(@NonNull String task, @NonNull String action, @NonNull String message,
                                  @Nullable String userId, @Nullable AuditParams params);

    /**
     * Output error level log without params
     *
     * @param task      Running operation name
     * @param action    Action detail name
     * @param message   Message for log
     * @param exception {@link IapException} instance
     */
    public abstract void logError(@NonNull String task, @NonNull String action, @NonNull String message,
                                  @Nullable String userId, @NonNull IapException exception);

    /**
     * Output error level log with params
     *
     * @param task      Running operation name
     * @param action    Action detail name
     * @param message   Message for log
     * @param exception {@link IapException} instance
     * @param params    {@link AuditParams} instance
     */
    public abstract void logError(@NonNull String task, @NonNull String action, @NonNull String message,
                                  @Nullable String userId, @NonNull IapException exception, @Nullable AuditParams params);
}
