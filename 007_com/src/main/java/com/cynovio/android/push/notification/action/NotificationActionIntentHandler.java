/*
 * Carries out an action that a user triggered from a push notification. It reads the action type,
 * notification id, channel id and push message from the intent extras, and quietly drops the
 * intent if any of them is missing or invalid. It then branches on the type. Reply and open
 * actions record an OPENED analytics event first. Every branch cancels the notification and
 * dispatches a PushAction to the listener manager. On API 31 and above, open actions start a
 * PendingIntent nested in the extras. Below API 31, the handler closes system dialogs and then
 * opens the URL or launches the app itself.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

class NotificationActionIntentHandler {
    private static final String TAG = "NotificationActionIntentHandler";

    @NonNull
    private final Context context;

    @NonNull
    private final NotificationManagerCompat notificationManager;

    @NonNull
    private final PushListenerManager pushListenerManager;

    /**
     * Production constructor: uses the platform notification manager for this context and the
     * shared listener manager.
     */
    NotificationActionIntentHandler(@NonNull Context context) {
        this(context, NotificationManagerCompat.from(context), PushListenerManager.getInstance());
    }

    /**
     * Lets tests pass in their own notification manager and listener manager in place of the real
     * ones.
     */
    @VisibleForTesting
    NotificationActionIntentHandler(@NonNull Context context,
                                    @NonNull NotificationManagerCompat notificationManager,
                                    @NonNull PushListenerManager pushListenerManager) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.pushListenerManager = pushListenerManager;
    }

    @Nullable
    private static PushAction.ActionType getActionType(@NonNull Bundle extras) {
        final String actionTypeString = extras.getString("com.cynovio.push.notification.action.ACTION_TYPE");
        // A missing or empty type string stops handling at the first check in handleIntent.
        if (TextUtils.isEmpty(actionTypeString)) {
            return null;
        }

        return PushAction.ActionType.from(actionTypeString);
    }

    private static int getNotificationId(@NonNull Bundle extras) {
        // A missing id reads as -1. handleIntent rejects it as negative, while 0 is accepted as a
        // valid id.
        return extras.getInt("com.cynovio.push.notification.action.NOTIFICATION_ID", -1);
    }

    @Nullable
    private static String getNotificationChannelId(@NonNull Bundle extras) {
        return extras.getString("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID");
    }

    @Nullable
    private static String getReplyInputResultKey(@NonNull Bundle extras) {
        return extras.getString("com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY");
    }

    @Nullable
    private static String getOpenUrlLink(@NonNull Bundle extras) {
        return extras.getString("com.cynovio.push.notification.action.OPEN_URL_LINK");
    }

    @Nullable
    private static CynoVioPushMessage getMessage(@NonNull Bundle extras) {
        Parcelable parcelable = extras.getParcelable("com.cynovio.push.notification.MESSAGE");
        // The instanceof test also turns a missing extra, or a parcelable of another class, into
        // null.
        if (parcelable instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) parcelable;
        }

        return null;
    }

    @Nullable
    private static PendingIntent getContentIntent(@NonNull Bundle extras) {
        Parcelable parcelable = extras.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (parcelable instanceof PendingIntent) {
            return (PendingIntent) parcelable;
        }

        return null;
    }

    /**
     * Order: analytics first, then cancel the notification, then dispatch REPLY. The reply text is
     * null when the intent carries no RemoteInput results.
     */
    private void handleReply(@NonNull Intent intent,
                             @NonNull String resultKey,
                             int notificationId,
                             @NonNull String notificationChannelId,
                             @NonNull CynoVioPushMessage message) {
        sendOpenedAnalytics(message);
        cancelNotification(notificationId);
        sendReplyAction(notificationId, notificationChannelId, getReplyText(intent, resultKey), message);
    }

    /**
     * Called only on API 31 and above. The listener is notified before the pending intent is sent.
     * If send() fails, the notification is already gone and the action already dispatched; only a
     * log entry records the failure.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void sendOpenUrlPendingIntent(@NonNull PendingIntent contentIntent,
                                          int notificationId,
                                          @NonNull String notificationChannelId,
                                          @NonNull CynoVioPushMessage message) {
        sendOpenedAnalytics(message);
        cancelNotification(notificationId);
        sendOpenUrlAction(notificationId, notificationChannelId, message);

        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.e(TAG, "Failed to send pending intent for notification", e);
        }
    }

    /**
     * Path below API 31. System dialogs are closed before the URL is opened, so the shade does not
     * stay over the page. The listener receives OPEN_URL before the page opens.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    private void openUrlLegacy(@NonNull String url,
                               int notificationId,
                               @NonNull String notificationChannelId,
                               @NonNull CynoVioPushMessage message) {
        sendOpenedAnalytics(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        sendOpenUrlAction(notificationId, notificationChannelId, message);
        openUrl(url);
    }

    /**
     * Same sequence as the open-URL variant on API 31 and above, but it dispatches OPEN_APP. The
     * nested intent it sends is the app's launch intent, built when the action was created.
     */
    private void sendOpenAppPendingIntent(@NonNull PendingIntent contentIntent,
                                          int notificationId,
                                          @NonNull String notificationChannelId,
                                          @NonNull CynoVioPushMessage message) {
        sendOpenedAnalytics(message);
        cancelNotification(notificationId);
        sendOpenAppAction(notificationId, notificationChannelId, message);

        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.e(TAG, "Failed to send pending intent for notification", e);
        }
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    private void openAppLegacy(int notificationId, @NonNull String notificationChannelId, @NonNull CynoVioPushMessage message) {
        sendOpenedAnalytics(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        sendOpenAppAction(notificationId, notificationChannelId, message);
        launchApp();
    }

    /**
     * Dismiss records no analytics event. It only cancels, closes dialogs where allowed, and
     * notifies listeners with DISMISS.
     */
    private void dismissNotification(int notificationId, @NonNull String notificationChannelId, @NonNull CynoVioPushMessage message) {
        cancelNotification(notificationId);
        closeSystemDialogs();
        sendDismissAction(notificationId, notificationChannelId, message);
    }

    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    private void closeSystemDialogs() {
        // Only sent when the app targets an API level below 31.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S) {
            // The broadcast is skipped for apps that target API 31 or later, per the check above.
            Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeIntent);
        }
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    private void openUrl(@NonNull String url) {
        NotificationUtils.openURL(context, url);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    private void launchApp() {
        final PackageManager packageManager = context.getPackageManager();
        // launchApp quietly does nothing when the package manager or a launch intent for this
        // package is unavailable.
        if (packageManager == null) {
            return;
        }

        final Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }

        context.startActivity(launchIntent);
    }

    private void sendOpenedAnalytics(@NonNull CynoVioPushMessage message) {
        // An event is sent only when the message allows analytics and the built OPENED event
        // reports itself valid. Otherwise nothing is recorded.
        if (!message.isAnalyticsEnabled()) {
            return;
        }

        AnalyticsEvent event = createOpenedEvent(message);
        if (event.isValid()) {
            sendAnalyticsEvent(event);
        }
    }

    @NonNull
    private AnalyticsEvent createOpenedEvent(@NonNull CynoVioPushMessage message) {
        return CynoVioPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
    }

    private void sendAnalyticsEvent(@NonNull AnalyticsEvent event) {
        CynoVioPushAnalytics.sendEvent(context, event);
    }

    private void sendReplyAction(int notificationId,
                                 @NonNull String notificationChannelId,
                                 @Nullable String userText,
                                 @NonNull CynoVioPushMessage message) {
        // userText may be null when the system returned no reply text; it is passed through to the
        // action as is.
        PushAction.Builder builder = newActionBuilder(PushAction.ActionType.REPLY, notificationId, notificationChannelId, message);
        builder.setUserText(userText);
        dispatchAction(builder.build());
    }

    private void sendOpenUrlAction(int notificationId,
                                   @NonNull String notificationChannelId,
                                   @NonNull CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.OPEN_URL, notificationId, notificationChannelId, message).build();
        dispatchAction(action);
    }

    private void sendOpenAppAction(int notificationId,
                                   @NonNull String notificationChannelId,
                                   @NonNull CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.OPEN_APP, notificationId, notificationChannelId, message).build();
        dispatchAction(action);
    }

    private void sendDismissAction(int notificationId,
                                   @NonNull String notificationChannelId,
                                   @NonNull CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.DISMISS, notificationId, notificationChannelId, message).build();
        dispatchAction(action);
    }

    private void dispatchAction(@NonNull PushAction action) {
        pushListenerManager.onReceiveAction(action);
    }

    /**
     * Shared by all four action types, so every dispatched PushAction carries the same id, channel
     * and message that came in with the intent.
     */
    @NonNull
    private static PushAction.Builder newActionBuilder(@NonNull PushAction.ActionType actionType,
                                                       int notificationId,
                                                       @NonNull String notificationChannelId,
                                                       @NonNull CynoVioPushMessage message) {
        return PushAction.newBuilder(actionType)
                .setNotificationId(notificationId)
                .setNotificationChannel(notificationChannelId)
                .setMessage(message);
    }

    @Nullable
    private static String getReplyText(@NonNull Intent intent, @NonNull String resultKey) {
        // getResultsFromIntent returns null when the intent holds no RemoteInput results. In that
        // case the reply text is null; it is not an error.
        final Bundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
        if (resultsFromIntent == null) {
            return null;
        }

        return resultsFromIntent.getString(resultKey);
    }

    /**
     * Checks run in a fixed order: intent, extras, type, id, channel, message. The first missing
     * or invalid value ends handling without cancelling the notification. Only the id check logs
     * an error.
     */
    void handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        final PushAction.ActionType actionType = getActionType(extras);
        if (actionType == null) {
            return;
        }

        final int notificationId = getNotificationId(extras);
        // For example, an intent built without an id extra yields -1 here, fails this check, logs
        // the error and returns.
        if (notificationId < 0) {
            PushLog.e(TAG, "Notification ID must be 0 or greater than 0.");
            return;
        }

        final String notificationChannelId = getNotificationChannelId(extras);
        if (TextUtil.isEmpty(notificationChannelId)) {
            return;
        }

        final CynoVioPushMessage message;
        if ((message = getMessage(extras)) == null) {
            return;
        }

        switch (actionType) {
            case REPLY:
                String replyResultKey;
                // A reply intent without a result key does nothing at all: no analytics, no cancel
                // and no dispatch.
                if (!TextUtil.isEmpty(replyResultKey = getReplyInputResultKey(extras))) {
                    handleReply(intent, replyResultKey, notificationId, notificationChannelId, message);
                }
                break;
            case OPEN_URL:
                // On API 31 and above the target must come as a nested PendingIntent. If it is
                // absent, for example because the button had no URL, nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    final PendingIntent contentIntent = getContentIntent(extras);
                    if (contentIntent != null) {
                        sendOpenUrlPendingIntent(contentIntent, notificationId, notificationChannelId, message);
                    }
                } else {
                    String openUrl;
                    // Below API 31 the URL is read from the extras, and an empty or missing URL
                    // skips the whole action.
                    if (!TextUtil.isEmpty(openUrl = getOpenUrlLink(extras))) {
                        openUrlLegacy(openUrl, notificationId, notificationChannelId, message);
                    }
                }
                break;
            case OPEN_APP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    final PendingIntent contentIntent = getContentIntent(extras);
                    if (contentIntent != null) {
                        sendOpenAppPendingIntent(contentIntent, notificationId, notificationChannelId, message);
                    }
                } else {
                    // Below API 31 no extra is needed: the app's launch intent is resolved when
                    // the action runs.
                    openAppLegacy(notificationId, notificationChannelId, message);
                }
                break;
            case DISMISS:
                dismissNotification(notificationId, notificationChannelId, message);
                break;
            default:
                break;
        }
    }
}
