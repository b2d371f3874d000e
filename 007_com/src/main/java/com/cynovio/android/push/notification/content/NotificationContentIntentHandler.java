/*
 * Turns a notification click intent into its side effects. The push message and the wrapped
 * PendingIntent are read from the intent's extras. For the message, an "OPENED" analytics event is
 * sent and the click listeners are notified. Then the wrapped PendingIntent is fired.
 * NotificationContentIntentService and ProxyNotificationContentActivity each build a handler on
 * the application context and pass their incoming intent to handleIntent. The message and the
 * content intent are handled separately, so either one can be missing without blocking the other.
 */
package com.cynovio.android.push.notification.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

class NotificationContentIntentHandler {
    private static final String TAG = "NotificationContentIntentHandler";

    /**
     * The key must match the one NotificationContentIntents.createContentIntent uses when it puts
     * the message into the intent.
     */
    @Nullable
    private static CynoVioPushMessage extractMessage(@NonNull Bundle bundle) {
        // Anything other than an CynoVioPushMessage under this key is treated as absent.
        Parcelable messageExtra = bundle.getParcelable("com.cynovio.push.notification.MESSAGE");
        if (messageExtra instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) messageExtra;
        }

        return null;
    }

    /**
     * Returns null when the content-intent extra is missing or is not a PendingIntent.
     */
    @Nullable
    private static PendingIntent extractContentIntent(@NonNull Bundle bundle) {
        Parcelable contentIntent = bundle.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (contentIntent instanceof PendingIntent) {
            return (PendingIntent) contentIntent;
        }

        return null;
    }

    @NonNull
    private final Context context;
    @NonNull
    private final PushListenerManager listenerManager;

    /**
     * Uses the shared PushListenerManager instance. The second constructor lets a different
     * manager be supplied instead.
     */
    NotificationContentIntentHandler(@NonNull Context appContext) {
        this(appContext, PushListenerManager.getInstance());
    }

    NotificationContentIntentHandler(@NonNull Context appContext, @NonNull PushListenerManager listenerManager) {
        this.context = appContext;
        this.listenerManager = listenerManager;
    }

    /**
     * The event is dropped silently when the message has analytics turned off or the built event
     * reports itself invalid.
     */
    private void sendOpenedAnalytics(@NonNull CynoVioPushMessage message) {
        if (!message.isAnalyticsEnabled()) {
            return;
        }

        AnalyticsEvent event = createOpenedEvent(message);
        if (!event.isValid()) {
            return;
        }

        sendAnalyticsEvent(event);
    }

    private void notifyClickListener(@NonNull CynoVioPushMessage message) {
        listenerManager.onClickNotification(message);
    }

    @NonNull
    private AnalyticsEvent createOpenedEvent(@NonNull CynoVioPushMessage message) {
        return CynoVioPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
    }

    private void sendAnalyticsEvent(@NonNull AnalyticsEvent event) {
        CynoVioPushAnalytics.sendEvent(context, event);
    }

    /**
     * Does nothing when the intent is null or carries no extras.
     */
    void handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        CynoVioPushMessage message = extractMessage(extras);
        // Analytics are sent before the listener is notified. The listener is still called when
        // analytics were skipped.
        if (message != null) {
            sendOpenedAnalytics(message);

            notifyClickListener(message);
        }

        // The content intent is fired even when no message was found in the extras.
        PendingIntent contentIntent = extractContentIntent(extras);
        if (contentIntent != null) {
            // A cancelled PendingIntent throws CanceledException. It is only logged, so the
            // analytics and listener calls already made still stand.
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }
}
