package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Starts the migration of the events left in the legacy analytics queue.
 */
public class AnalyticsInitializer {
    public void initialize(@NonNull Context context) {
        new AnalyticsEventMigrator().migrate(context);
    }
}
