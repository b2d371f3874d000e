package com.cynovio.android.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;

/**
 * Hands a message that a provider received to the app: the RECEIVED event goes to analytics, and
 * the message to the app's {@code CynoVioPushMessageReceiver}, which the app declares with an
 * intent filter for {@link #ACTION_MESSAGE_EVENT}. An app that declares none gets the message shown
 * as a notification on the default channel.
 */
public final class CynoVioPushMessageHandler {
    public static final String ACTION_MESSAGE_EVENT = "com.cynovio.push.MESSAGE_EVENT";
    static final String EXTRA_MESSAGE = "com.cynovio.push.message";
    static final String EXTRA_SENDER = "com.cynovio.push.sender";

    private CynoVioPushMessageHandler() {
    }

    public static void post(@NonNull Context context, @NonNull CynoVioPushMessage message, @Nullable String sender) {
        if (message.isAnalyticsEnabled()) {
            CynoVioPushAnalytics.sendEvent(context, CynoVioPushAnalytics.getAnalyticsEvent(context, "RECEIVED", message));
        }
        // Sent within the app's package, so that a receiver declared in its manifest gets it.
        Intent intent = new Intent(ACTION_MESSAGE_EVENT)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_SENDER, sender);
        context.sendBroadcast(intent);
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            CynoVioNotification.notify(context, message);
        }
    }
}
