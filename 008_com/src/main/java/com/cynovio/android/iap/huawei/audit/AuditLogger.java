package com.cynovio.android.iap.huawei.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.huawei.HuaweiIapClient;

/**
 * Audit logger.
 */
public abstract class AuditLogger {
    /**
     * Creates an audit logger.
     *
     * @param iapClient The {@link HuaweiIapClient} instance.
     * @return {@link AuditLogger} instance.
     */
    @NonNull
    public static AuditLogger create(@NonNull HuaweiIapClient iapClient) {
        // Every call builds a new DefaultAuditLogger. It uses the core AuditLogger instance for the
        // client's context and casts the client to IapClient, so the instance passed in must also
        // be an IapClient, or a ClassCastException is thrown. Every entry it writes carries the
        // client's app key, service zone, store code and billing API version, along with the task,
        // action and user ID.
        return new DefaultAuditLogger(iapClient);
    }

    /**
     * Logs debug messages.
     *
     * @param task    The task related to the log message.
     * @param action  The action associated with the log message.
     * @param message The log message.
     * @param userId  User ID (If you have not logged in, You can enter null).
     */
    public abstract void debug(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId);

    /**
     * Logs debug messages.
     *
     * @param task    The task related to the log message.
     * @param action  The action associated with the log message.
     * @param message The log message.
     * @param userId  User ID (If you have not logged in, You can enter null).
     * @param params  The audit parameters.
     */
    public abstract void debug(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable AuditParams params);

    /**
     * Logs error messages.
     *
     * @param task      The task related to the log message.
     * @param action    The action associated with the log message.
     * @param message   The log message.
     * @param userId    User ID (If you have not logged in, You can enter null).
     * @param exception An exception associated with this log message.
     */
    public abstract void error(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception);

    /**
     * Logs error messages.
     *
     * @param task      The task related to the log message.
     * @param action    The action associated with the log message.
     * @param message   The log message.
     * @param userId    User ID (If you have not logged in, You can enter null).
     * @param exception An exception associated with this log message.
     * @param params    The audit parameters.  (Pass {@code null} if you do not need.)
     */
    public abstract void error(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception, @Nullable AuditParams params);
}
