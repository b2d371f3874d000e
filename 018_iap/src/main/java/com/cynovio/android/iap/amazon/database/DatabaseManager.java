/*
 * Process-wide singleton that owns the single PurchasesDatabase helper built from the first
 * context and app key it receives.
 */
package com.cynovio.android.iap.amazon.database;

import android.content.Context;

import androidx.annotation.NonNull;

public class DatabaseManager {
    private static volatile DatabaseManager instance;

    @NonNull
    private final PurchasesDatabase database;

    private DatabaseManager(@NonNull Context context, @NonNull String appKey) {
        database = new PurchasesDatabaseHelper(context, appKey);
    }

    @NonNull
    public static DatabaseManager getInstance(@NonNull Context context, @NonNull String appKey) {
        // Double-checked locking on a volatile field creates the instance once. Later calls ignore
        // their context and appKey, even when those differ.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context, appKey);
                }
            }
        }

        return instance;
    }

    @NonNull
    public PurchasesDatabase getDatabase() {
        return database;
    }
}
