package com.cynovio.android.push.notification.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import intents.PushIntents;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.util.TextUtil;

/**
 * Intent creation utility class.
 */
public class NotificationContentIntents {

    /**
     * Create an intent to proceed with the click action of the Push message.
     *
     * @param context Context
     * @param message Push message
     * @return Content intent
     */
    @Nullable
    public static PendingIntent createContentIntent(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        // Returns null when no launch intent could be built, so callers must handle a notification
        // with no click action.
        Intent intent = createLaunchIntent(context, message);
        if (intent == null) {
            return null;
        }

        // Reuses an existing instance of the target activity by clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return createContentIntent(context, message, intent);
    }

    /**
     * Create an intent to proceed with the click action of the Push message.
     *
     * @param context Context
     * @param message Push message
     * @param intent Intent to call
     * @return Content intent
     */
    @NonNull
    public static PendingIntent createContentIntent(@NonNull Context context,
                                                    @NonNull CynoVioPushMessage message,
                                                    @NonNull Intent intent) {
        return createContentIntent(context, message, PushIntents.getActivityPendingIntent(context, intent));
    }

    /**
     * Create an intent to proceed with the click action of the Push message.
     *
     * @param context Context
     * @param message Push message
     * @param contentIntent Pending intent for content
     * @return Content intent
     */
    @NonNull
    public static PendingIntent createContentIntent(@NonNull Context context,
                                                    @NonNull CynoVioPushMessage message,
                                                    @NonNull PendingIntent contentIntent) {
        // These extra keys must match the ones NotificationContentIntentHandler reads. The real
        // target travels wrapped as a PendingIntent.
        Intent intent = new Intent();
        intent.putExtra("com.cynovio.push.notification.MESSAGE", message);
        intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", contentIntent);

        // From API 31, activities started from a service after a notification tap are blocked, so
        // from 31 on a proxy activity relays the click instead.
        if (Build.VERSION.SDK_INT <= 30) {
            intent.setClass(context, NotificationContentIntentService.class);

            return PushIntents.getServicePendingIntent(context, intent);
        }

        intent.setClass(context, ProxyNotificationContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PushIntents.getActivityPendingIntent(context, intent);
    }

    @Nullable
    private static Intent createLaunchIntent(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        // A non-empty click action takes precedence. Otherwise the app's launch intent is used.
        String clickAction = message.getClickAction();
        if (!TextUtil.isEmpty(clickAction)) {
            return PushIntents.createViewIntent(clickAction);
        }

        return PushIntents.getLaunchIntent(context);
    }
}
