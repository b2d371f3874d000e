/*
 * Static entry points for push analytics: initialize creates the shared AnalyticsQueue before
 * running AnalyticsInitializer, sendEvent drops invalid events and hands the rest to the queue,
 * and getAnalyticsEvent builds an event from stored preferences and a push message.
 */
package com.cynovio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.internal.AnalyticsQueue;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.push.analytics.AnalyticsInitializer;

import java.io.IOException;

public class CynoVioPushAnalytics {
    private static final String TAG = "CynoVioPushAnalytics";

    private CynoVioPushAnalytics() {
    }

    public static void initialize(@NonNull Context context) {
        try {
            // Creating the singleton opens the file queue and starts watching connectivity; an
            // IOException is only logged, and initialization goes on.
            AnalyticsQueue.getInstance(context);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
        new AnalyticsInitializer().initialize(context);
    }

    public static void sendEvent(@NonNull Context context, @NonNull AnalyticsEvent event) {
        if (!event.isValid()) {
            return;
        }
        try {
            AnalyticsQueue.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
    }

    @NonNull
    public static AnalyticsEvent getAnalyticsEvent(@NonNull Context context, @NonNull String eventType, @NonNull CynoVioPushMessage pushMessage) {
        return new AnalyticsEvent.Builder(context, eventType)
                .setPushMessage(pushMessage)
                .build();
    }
}
