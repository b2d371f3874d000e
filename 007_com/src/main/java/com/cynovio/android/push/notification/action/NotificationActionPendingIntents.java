/*
 * Builds the PendingIntents behind notification action buttons. Every intent carries the same four
 * extras: the type string, notification id, channel id and message, which
 * NotificationActionIntentHandler reads back. Reply and dismiss always go to the broadcast
 * receiver. Open-URL and open-app go to the receiver up to API 30. From API 31 they go to
 * ProxyNotificationActionActivity instead, with the real destination nested as an activity
 * PendingIntent under the CONTENT_INTENT extra. The PendingIntent objects themselves are built by
 * the PushIntents helpers.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;

import intents.PushIntents;

class NotificationActionPendingIntents {

    @NonNull
    static PendingIntent createReplyPendingIntent(@NonNull Context context,
                                                  @NonNull String resultKey,
                                                  int notificationId,
                                                  @NonNull String notificationChannelId,
                                                  @NonNull CynoVioPushMessage message) {
        // The type travels as the enum's toString() text, and the handler turns it back with
        // ActionType.from. Both sides must use the same text form.
        final Intent intent = createActionIntent(PushAction.ActionType.REPLY.toString(), notificationId, notificationChannelId, message);
        intent.setClass(context, NotificationActionBroadcastReceiver.class);
        intent.putExtra("com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY", resultKey);
        // On API 31 and above the reply PendingIntent must be mutable, because the system adds the
        // typed RemoteInput text to it. FLAG_UPDATE_CURRENT replaces the extras of a matching
        // existing PendingIntent.
        return PushIntents.getBroadcastPendingIntent(context, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    static PendingIntent createOpenUrlPendingIntent(@NonNull Context context,
                                                    @Nullable String openUrl,
                                                    int notificationId,
                                                    @NonNull String notificationChannelId,
                                                    @NonNull CynoVioPushMessage message) {
        final Intent intent = createActionIntent(PushAction.ActionType.OPEN_URL.toString(), notificationId, notificationChannelId, message);
        // Up to API 30 the URL travels as a plain string, and the handler opens it itself. A null
        // URL adds no extra, so tapping the button then does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            if (openUrl != null) {
                intent.putExtra("com.cynovio.push.notification.action.OPEN_URL_LINK", openUrl);
            }

            return PushIntents.getDefaultBroadcastIntent(context, intent);
        }

        // For Android 12(API 31) and above.
        if (openUrl != null) {
            // From API 31 the URL is wrapped in a view activity PendingIntent that the handler
            // sends. With a null URL no CONTENT_INTENT is added, so the proxy activity runs the
            // handler and nothing is opened.
            Intent contentIntent = PushIntents.createViewIntent(openUrl);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", PushIntents.getActivityPendingIntent(context, contentIntent));
        }

        // From API 31 an activity opened directly by the notification receives the tap, so the
        // nested activity can be started from an activity and not from a broadcast receiver.
        intent.setClass(context, ProxyNotificationActionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PushIntents.getActivityPendingIntent(context, intent);
    }

    @NonNull
    static PendingIntent createOpenAppPendingIntent(@NonNull Context context,
                                                    int notificationId,
                                                    @NonNull String notificationChannelId,
                                                    @NonNull CynoVioPushMessage message) {
        final Intent intent = createActionIntent(PushAction.ActionType.OPEN_APP.toString(), notificationId, notificationChannelId, message);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            return PushIntents.getDefaultBroadcastIntent(context, intent);
        }

        // For Android 12(API 31) and above.
        Intent contentIntent = PushIntents.getLaunchIntent(context);
        // getLaunchIntent can return null when the app has no launch activity. No CONTENT_INTENT
        // is added then, and the handler only cancels the notification and dispatches OPEN_APP.
        if (contentIntent != null) {
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", PushIntents.getActivityPendingIntent(context, contentIntent));
        }

        intent.setClass(context, ProxyNotificationActionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PushIntents.getActivityPendingIntent(context, intent);
    }

    @NonNull
    static PendingIntent createDismissPendingIntent(@NonNull Context context,
                                                    int notificationId,
                                                    @NonNull String notificationChannelId,
                                                    @NonNull CynoVioPushMessage message) {
        final Intent intent = createActionIntent(PushAction.ActionType.DISMISS.toString(), notificationId, notificationChannelId, message);
        // Dismiss needs no activity on any API level, so it always goes to the broadcast receiver.
        intent.setClass(context, NotificationActionBroadcastReceiver.class);
        return PushIntents.getDefaultBroadcastIntent(context, intent);
    }

    @NonNull
    private static Intent createActionIntent(@NonNull String actionType,
                                             int notificationId,
                                             @NonNull String notificationChannelId,
                                             @NonNull CynoVioPushMessage message) {
        // Intent is built without a target class; each caller sets the receiver or activity
        // according to the action type and API level.
        final Intent intent = new Intent();
        intent.putExtra("com.cynovio.push.notification.action.ACTION_TYPE", actionType);
        intent.putExtra("com.cynovio.push.notification.action.NOTIFICATION_ID", notificationId);
        intent.putExtra("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID", notificationChannelId);
        intent.putExtra("com.cynovio.push.notification.MESSAGE", message);
        return intent;
    }
}
