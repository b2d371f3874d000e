/*
 * Defines how billing flows record audit entries. Callers get a logger from create and report each
 * task and action step at debug level, or at error level together with the failing IapException.
 * Optional IapAuditParams attach purchase and product data to the record.
 */
package com.cynovio.android.iap.onestore.v19.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.OneStoreClient;

/**
 * 인앱결제 로거 인터페이스.
 */
public abstract class IapAuditLogger {
    /**
     * 인앱결제 로거.
     *
     * @param iapClient 인앱결제 클라이언트.
     * @return 인앱결제 로거.
     */
    public static IapAuditLogger create(@NonNull OneStoreClient iapClient) {
        // Binds the logger to this client, so every record it writes includes that client's app
        // key, zone, store code and billing API version.
        return new IapAuditLoggerImpl(iapClient);
    }

    /**
     * Debug record without attached parameters.
     */
    public abstract void debug(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID);

    public abstract void debug(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @Nullable IapAuditParams params);

    /**
     * Error record; unlike debug, the exception argument is required.
     */
    public abstract void error(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @NonNull IapException e);

    public abstract void error(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @NonNull IapException e, @Nullable IapAuditParams params);
}
