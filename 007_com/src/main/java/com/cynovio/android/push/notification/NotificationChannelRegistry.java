/*
 * Keeps a single per-process registry that creates and looks up Android notification channels on
 * API 26 and above. It manages a default channel whose id and name are persisted through
 * ChannelPreferences. The default id is generated once and stored. The default name comes from
 * manifest meta-data via DefaultOptionsReader, then from the stored value, then from the
 * application name. getOrCreateDefaultChannel and buildChannel turn CynoVioNotificationOptions
 * into a NotificationChannel and register it through createChannel, while findChannel maps the
 * fixed default id alias to the stored generated id.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.ObjectUtil;
import com.cynovio.android.util.TextUtil;

import java.util.UUID;

/**
 * A class to manage NotificationChannels.
 */
class NotificationChannelRegistry {
    /**
     * Null when the system does not provide the notification service; every method that uses it
     * checks for null first and logs an error.
     */
    @Nullable
    private final NotificationManager notificationManager;
    @NonNull
    private final ChannelPreferences channelPreferences;
    @NonNull
    private final Context context;

    /**
     * Created lazily on the first getInstance call and reused afterwards, so the constructor's
     * work runs once per process.
     */
    private static NotificationChannelRegistry instance = null;

    private static final String TAG = "NotificationChannelManager";
    private static final String UNSUPPORTED_SERVICE_MESSAGE = TAG + " is not a supported system service.";
    private static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    static NotificationChannelRegistry getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationChannelRegistry(context);
        }
        return instance;
    }

    private NotificationChannelRegistry(@NonNull Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        channelPreferences = ChannelPreferences.getInstance(this.context);
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_SERVICE_MESSAGE);
        }

        DefaultOptionsReader optionsReader = DefaultOptionsReader.of(this.context);
        String defaultChannelName = optionsReader.getChannelName();
        // A manifest channel name overwrites any stored name each time the registry is
        // constructed.
        if (defaultChannelName != null) {
            setDefaultChannelName(defaultChannelName);
        }
    }

    /**
     * Creates a NotificationChannel.
     *
     * If a channel already exists, existing channel will be updated.
     * In this case, some properties do not change. e.g. sound, vibrate pattern, light color, ...
     * You cannot create channel with default channel id.
     *
     * @param channel ID and settings for the channel to create.
     * @return true if success to create a channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean createChannel(@NonNull NotificationChannel channel) {
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_SERVICE_MESSAGE);
            return false;
        }

        String channelId = channel.getId();
        // "miscellaneous" is the id Android uses for its own fallback channel. The fixed alias id
        // is refused as well, so channels are only created under the generated default id or a
        // caller's own id.
        if (channelId.equals("miscellaneous") || channelId.equals(DEFAULT_CHANNEL_ID)) {
            PushLog.e(TAG, "Can not create channel with default channel id.");
            return false;
        }

        NotificationChannel oldChannel = findChannel(channelId);
        // The warning only reports that a matching channel exists; createNotificationChannel is
        // still called, and Android keeps user-facing settings of an existing channel.
        if (ObjectUtil.equals(channel, oldChannel)) {
            PushLog.w(TAG, "\"" + channelId + "\" channel already exists. "
                    + "Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
        }
        notificationManager.createNotificationChannel(channel);

        PushLog.d(TAG, "\"" + channelId + "\" channel has been created.");
        return true;
    }

    /**
     * Deletes a NotificationChannel.
     *
     * You cannot delete channel with default channel id.
     *
     * @param channelId ID of the channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(@Nullable String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_SERVICE_MESSAGE);
            return;
        }

        if (TextUtil.isEmpty(channelId) || channelId.equals("miscellaneous") || channelId.equals(DEFAULT_CHANNEL_ID)) {
            return;
        }
        notificationManager.deleteNotificationChannel(channelId);

        PushLog.d(TAG, "\"" + channelId + "\" channel has been deleted.");
    }

    @NonNull
    String getDefaultChannelId() {
        // The id is generated once, as a prefix plus a random UUID, and stored through
        // ChannelPreferences, so later calls return the same id.
        String defaultChannelId = channelPreferences.getDefaultChannelId();
        if (defaultChannelId == null) {
            defaultChannelId = "TOAST-" + UUID.randomUUID().toString();
            channelPreferences.setDefaultChannelId(defaultChannelId);
        }
        return defaultChannelId;
    }

    @NonNull
    String getDefaultChannelName() {
        String channelName = channelPreferences.getDefaultChannelName();
        // Falls back to the application name and stores it, so later calls read the stored value
        // instead of recomputing it.
        if (channelName == null) {
            channelName = NotificationUtils.getApplicationName(context);
            channelPreferences.setDefaultChannelName(channelName);
        }
        return channelName;
    }

    void setDefaultChannelName(@NonNull String channelName) {
        channelPreferences.setDefaultChannelName(channelName);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    NotificationChannel getOrCreateDefaultChannel() {
        String defaultChannelId = getDefaultChannelId();
        String defaultChannelName = getDefaultChannelName();

        // Stored options take priority; newDefaultOptions is used only when none were stored.
        CynoVioNotificationOptions defaultOptions = channelPreferences.getDefaultOptions();
        if (defaultOptions == null) {
            defaultOptions = CynoVioNotificationOptions.newDefaultOptions();
        }

        NotificationChannel defaultChannel = findChannel(defaultChannelId);
        if (defaultChannel == null) {
            return buildChannel(defaultChannelId, defaultChannelName, defaultOptions);
        } else {
            // An existing channel is reused rather than rebuilt, so option changes do not reach
            // it; only the returned object's name is aligned with the default name.
            if (defaultChannel.getName() == null || defaultChannelName.equals(defaultChannel.getName().toString()) == false) {
                defaultChannel.setName(defaultChannelName);
            }
            return defaultChannel;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    NotificationChannel buildChannel(@NonNull String channelId, @NonNull String channelName, @Nullable CynoVioNotificationOptions options) {
        if (options == null) {
            options = CynoVioNotificationOptions.newDefaultOptions();
        }

        // Notification priority values are mapped to channel importance, since channels have no
        // priority field.
        int priority = NotificationUtils.getNotificationImportance(options.getPriority());

        NotificationChannel channel = new NotificationChannel(channelId, channelName, priority);
        // Lights are always enabled and lock-screen visibility is public; the badge is switched
        // off only when the options disable it.
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (options.isBadgeEnabled() == false) {
            channel.setShowBadge(false);
        }

        int lightColor = options.getLightColor();
        // Integer.MIN_VALUE means no light color was configured, which leaves the system default.
        if (lightColor != Integer.MIN_VALUE) {
            channel.setLightColor(lightColor);
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            channel.setVibrationPattern(vibratePattern);
        }
        channel.enableVibration(options.isVibrationEnabled());

        Uri sound = options.getSound();
        if (sound != null) {
            // Custom sounds are attached with notification-usage audio attributes; a null sound
            // leaves the channel's default sound.
            channel.setSound(sound,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
        }

        // The result of createChannel is not checked, so the channel is returned even when
        // registration was refused or the manager is missing.
        createChannel(channel);
        return channel;
    }

    /**
     * Returns the channel of given channelId.
     * Returns null if it has no such channel.
     *
     * @param channelId ID of the channel.
     * @return channel of given channelId, or null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    NotificationChannel findChannel(@NonNull String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_SERVICE_MESSAGE);
            return null;
        }

        // The fixed alias id is translated to the generated default id, so callers can look up the
        // default channel without knowing its real id.
        if (channelId.equals(DEFAULT_CHANNEL_ID)) {
            channelId = getDefaultChannelId();
        }

        return notificationManager.getNotificationChannel(channelId);
    }

}
