/*
 * Routes every notification request through one shared object that holds the application context,
 * the stored default options, the compat notification manager and the channel registry. Channel
 * creation first looks the id up in the registry and builds a channel only when none exists.
 * Message posting maps the default-channel literal to the registry's real default channel, then
 * lets NotificationPoster build the notification with the current default options.
 * NotificationPoster hands the result back through a callback, and the callback posts it via
 * notificationManager.
 */
package com.cynovio.android.push.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;

class NotificationDispatcher {

    private static NotificationDispatcher instance;

    /**
     * Only the context of the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static NotificationDispatcher getInstance(final @NonNull Context context) {
        if (instance == null) {
            instance = new NotificationDispatcher(context);
        }

        return instance;
    }

    @NonNull
    private final Context context;
    @NonNull
    private final ChannelPreferences optionsStore;
    @NonNull
    private final NotificationManagerCompat notificationManager;
    @NonNull
    private final NotificationChannelRegistry channelManager;

    private NotificationDispatcher(final @NonNull Context context) {
        // Keeping the application context means this process-wide singleton never holds on to the
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
        this.optionsStore = ChannelPreferences.getInstance(this.context);
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.channelManager = NotificationChannelRegistry.getInstance(this.context);

        // This runs once per process, when the singleton is first built, and only if the reader
        // reports at least one option; otherwise the store is left untouched.
        final DefaultOptionsReader reader = DefaultOptionsReader.of(this.context);
        if (reader.hasAnyOption()) {
            setDefaultOptions(reader.buildOptions());
        }
    }

    @Nullable
    CynoVioNotificationOptions getDefaultOptions() {
        return optionsStore.getDefaultOptions();
    }

    void setDefaultOptions(final @Nullable CynoVioNotificationOptions options) {
        optionsStore.setDefaultOptions(options);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel getDefaultNotificationChannel() {
        // The default id comes from the registry, so it can differ from the literal
        // "toast-default-channel" checked in notify.
        final String channelId = channelManager.getDefaultChannelId();
        return channelManager.findChannel(channelId);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel getNotificationChannel(final @NonNull String channelId) {
        return channelManager.findChannel(channelId);
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel createDefaultNotificationChannel() {
        final String channelId = channelManager.getDefaultChannelId();
        final String channelName = channelManager.getDefaultChannelName();
        final CynoVioNotificationOptions options = optionsStore.getDefaultOptions();

        final NotificationChannel channel = channelManager.findChannel(channelId);

        // Existing channels are never updated here; callers must check getNotificationChannel
        // first or catch the IllegalStateException.
        if (channel == null) {
            return channelManager.buildChannel(channelId, channelName, options);
        } else {
            throw new IllegalStateException("An already created channel exists.");
        }
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel createNotificationChannel(final @NonNull String channelId,
                                                  final @NonNull String channelName,
                                                  final @Nullable CynoVioNotificationOptions options) {
        final NotificationChannel channel = channelManager.findChannel(channelId);

        if (channel == null) {
            return channelManager.buildChannel(channelId, channelName, options);
        } else {
            throw new IllegalStateException("An already created channel exists.");
        }
    }

    void notify(final @NonNull String channelId,
                final @NonNull CynoVioPushMessage message,
                final @Nullable PendingIntent contentIntent) {
        String validChannelId = channelId;
        // Only the default literal is remapped. On API 26+ the default channel is created if
        // missing, because Android does not show a notification posted to a channel that does not
        // exist; older versions have no channels, so the id alone is enough.
        if ("toast-default-channel".equals(validChannelId)) {
            if (Build.VERSION.SDK_INT >= 26) {
                validChannelId = channelManager.getOrCreateDefaultChannel().getId();
            } else {
                validChannelId = channelManager.getDefaultChannelId();
            }
        }

        // The id comes from createNewId, so callers of this overload cannot choose it; to replace
        // a shown notification, use notify(int, Notification).
        final NotificationPoster poster = new NotificationPoster(NotificationUtils.createNewId(), validChannelId, message, contentIntent);
        // Default options are read at post time, so a later setDefaultOptions affects only
        // notifications posted after it.
        poster.show(context, getDefaultOptions(), new NotificationPoster.NotificationCallback() {
            @Override
            public void onPosted(final int id, final @NonNull Notification notification) {
                NotificationDispatcher.this.notify(id, notification);
            }
        });
    }

    void notify(final int id, final @NonNull Notification notification) {
        notificationManager.notify(id, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @MainThread
    void requestPostNotificationsPermission(final @NonNull Activity activity, final int requestCode) {
        // The user's answer comes back in the activity's onRequestPermissionsResult with the same
        // requestCode.
        activity.requestPermissions(new String[]{ "android.permission.POST_NOTIFICATIONS" }, requestCode);
    }
}
