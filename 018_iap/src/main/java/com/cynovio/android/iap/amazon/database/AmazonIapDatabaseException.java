/*
 * A checked exception that the DAO interfaces declare for database access failures. The
 * two-argument form keeps the underlying cause in the stack trace.
 */
package com.cynovio.android.iap.amazon.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Database access error.
 */
public class AmazonIapDatabaseException extends Exception {
    public AmazonIapDatabaseException(@NonNull String message) {
        super(message);
    }

    public AmazonIapDatabaseException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
