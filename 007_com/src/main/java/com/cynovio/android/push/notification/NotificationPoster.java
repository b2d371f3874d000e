/*
 * Builds one push notification from a CynoVioPushMessage and hands the finished Notification to a
 * callback instead of posting it. show first applies the title, body, content intent, badge, big
 * text and sound on the calling thread, and plain messages finish there. Rich messages also get a
 * group summary notification and action buttons. When a rich message asks for a large icon or
 * media image, the remote images are loaded on a shared named executor, and the callback then runs
 * on that worker thread. Null options fall back to CynoVioNotificationOptions.newDefaultOptions.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.NamedExecutor;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.GroupInfo;
import com.cynovio.android.push.message.LargeIconInfo;
import com.cynovio.android.push.message.MediaInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.NotificationActions;
import com.cynovio.android.push.notification.util.BitmapUtils;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.push.notification.util.RemoteImageLoader;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * A class to post push notification.
 */
class NotificationPoster {
    /**
     * Passed back through the callback and also given to the button actions, so they refer to this
     * notification.
     */
    private final int notificationId;
    @NonNull
    private final String channelId;
    @NonNull
    private final CynoVioPushMessage pushMessage;
    @Nullable
    private final PendingIntent contentIntent;

    /**
     * Shared by every poster; image downloads block a thread of this executor rather than the
     * caller's thread.
     */
    private static final ExecutorService EXECUTOR = new NamedExecutor("push-notification").getExecutor();

    private static final String TAG = "nncje";

    /**
     * Called once per show call with the built notification; posting it is left to the
     * implementer.
     */
    public interface NotificationCallback {
        void onPosted(int notificationId, @NonNull Notification notification);
    }

    NotificationPoster(int notificationId, @NonNull String notificationChannelId, @NonNull CynoVioPushMessage pushMessage, @Nullable PendingIntent contentIntent) {
        this.notificationId = notificationId;
        this.channelId = notificationChannelId;
        this.pushMessage = pushMessage;
        this.contentIntent = contentIntent;
    }

    private static NotificationCompat.Builder buildBuilder(@NonNull Context context, @NonNull String channelId, @Nullable CynoVioNotificationOptions options) {
        if (options == null) {
            // default options
            options = CynoVioNotificationOptions.newDefaultOptions();
        }

        // Integer.MIN_VALUE in options means unset; an unset small icon falls back to the
        // application icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(options.getSmallIcon() == Integer.MIN_VALUE ? NotificationUtils.getApplicationIcon(context) : options.getSmallIcon())
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());

        // Each feature without an explicit value adds its system default flag; e.g. no light
        // color, a vibrate pattern and no sound give DEFAULT_LIGHTS | DEFAULT_SOUND.
        int defaults = 0;

        int color = options.getColor();
        if (color != Integer.MIN_VALUE) {
            builder.setColorized(true).setColor(color);
        }

        int lightColor = options.getLightColor();
        if (lightColor != Integer.MIN_VALUE) {
            // The on and off durations are read only when a light color is present.
            builder.setLights(lightColor, options.getLightOnMs(), options.getLightOffMs());
        } else {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        } else {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }

        Uri sound = options.getSound();
        if (sound != null) {
            builder.setSound(sound);
        } else {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }

        builder.setDefaults(defaults);

        return builder;
    }

    private static void applyGroup(
            @NonNull Context context,
            @NonNull String channelId,
            @Nullable GroupInfo groupInfo,
            @NonNull NotificationCompat.Builder builder
    ) {
        if (groupInfo == null || TextUtil.isEmpty(groupInfo.getKey())) {
            return;
        }
        // Groups are applied only on API 24 and above; older devices get neither a summary nor a
        // group key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        String groupKey = groupInfo.getKey();
        String description = groupInfo.getDescription();
        // The summary id comes from the group key, so all messages in one group reuse and replace
        // the same summary; masking with 0x0FFFFFFF keeps the id non-negative, e.g. a hash of -1
        // becomes 268435455.
        int groupNotificationId = groupKey.hashCode() & 0x0FFFFFFF;
        String applicationName = NotificationUtils.getApplicationName(context);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setBigContentTitle(applicationName)
                .setSummaryText(description);

        // The summary is built with default options rather than the message's options.
        NotificationCompat.Builder groupBuilder = buildBuilder(context, channelId, null)
                .setContentTitle(applicationName)
                .setContentText(groupInfo.getDescription())
                .setStyle(style)
                .setGroupSummary(true)
                .setGroup(groupKey);

        // The summary is posted directly here, separately from the callback that receives the
        // child notification.
        NotificationManagerCompat.from(context).notify(groupNotificationId, groupBuilder.build());

        builder.setGroup(groupKey);
    }

    private void applyButtons(@NonNull Context context, @Nullable List<ButtonInfo> buttons, @NonNull NotificationCompat.Builder builder) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }

        // Actions receive this notification's id, channel and message so they act on the right
        // notification.
        for (NotificationCompat.Action action : NotificationActions.createNotificationActions(context, buttons, notificationId, channelId, pushMessage)) {
            builder.addAction(action);
        }
    }

    private static void applySound(@NonNull Context context, @Nullable String sound, @NonNull NotificationCompat.Builder builder) {
        if (TextUtil.isEmpty(sound)) {
            return;
        }

        int soundResourceId = NotificationUtils.getResourceId(context, sound, "raw");
        // An unknown raw resource name leaves the sound chosen in buildBuilder in place.
        if (soundResourceId <= 0) {
            return;
        }

        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(String.valueOf(soundResourceId))
                .build();
        builder.setSound(uri, AudioManager.STREAM_NOTIFICATION);
        // buildBuilder may have set DEFAULT_SOUND, which would make the system play its default
        // sound instead of this URI, so that flag is cleared from the current defaults.
        builder.setDefaults(builder.build().defaults & ~NotificationCompat.DEFAULT_SOUND);
    }

    @WorkerThread
    @Nullable
    private Bitmap loadLargeIcon(@NonNull Context context, @Nullable LargeIconInfo largeIconInfo, @NonNull NotificationCompat.Builder builder) {
        if (largeIconInfo == null) {
            return null;
        }

        if (TextUtil.isEmpty(largeIconInfo.getSource())) {
            return null;
        }

        RemoteImageLoader loader = new RemoteImageLoader(largeIconInfo.getSource());

        Bitmap largeIcon = null;
        try {
            // Blocks until the download finishes, which is why a worker thread is required; any
            // failure is logged and the icon stays null.
            Bitmap bitmap = loader.load(context).get();
            largeIcon = BitmapUtils.scaleToIconSize(context, bitmap);
        } catch (Exception e) {
            PushLog.e(TAG, "failed to load large icon image", e);
        }

        // Called even after a failure, which leaves the builder without a large icon.
        builder.setLargeIcon(largeIcon);

        return largeIcon;
    }

    @WorkerThread
    private void applyMedia(@NonNull Context context, @Nullable MediaInfo media, @Nullable Bitmap largeIcon, @NonNull NotificationCompat.Builder builder) {
        if (media == null) {
            return;
        }

        if (TextUtil.isEmpty(media.getSource())) {
            return;
        }

        RemoteImageLoader loader = new RemoteImageLoader(media.getSource());

        try {
            Bitmap bigPicture = loader.load(context).get();
            if (bigPicture != null) {
                // When there is no large icon, the media image itself is scaled down to serve as
                // one.
                if (largeIcon == null) {
                    // If there is no large icon, try to create it from the media image
                    largeIcon = BitmapUtils.scaleToIconSize(context, bigPicture);
                    builder.setLargeIcon(largeIcon);
                }
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);

                // Expandable media hides the large icon in the expanded view by passing null;
                // otherwise the large icon stays shown there.
                if (media.isExpandable()) {
                    style.bigLargeIcon(null);
                } else {
                    style.bigLargeIcon(largeIcon);
                }
                // This replaces the BigTextStyle set earlier in show, so the picture style wins
                // when the image loads; on failure the big text style remains.
                builder.setStyle(style);
            }
        } catch (Exception e) {
            PushLog.e(TAG, "failed to load media image", e);
        }
    }

    private void applyBigText(@Nullable CharSequence bigText, @NonNull NotificationCompat.Builder builder) {
        if (bigText == null) {
            return;
        }
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(bigText);
        builder.setStyle(style);
    }

    private void applyBadge(int badgeNumber, int badge, @NonNull NotificationCompat.Builder builder) {
        // The count comes from the message, and the small badge icon type is used.
        builder.setNumber(badgeNumber);
        builder.setBadgeIconType(badge);
    }

    @AnyThread
    void show(@NonNull final Context context, @Nullable CynoVioNotificationOptions options, @NonNull final NotificationCallback callback) {
        final NotificationCompat.Builder builder = buildBuilder(context, channelId, options)
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getBody())
                .setContentIntent(contentIntent);

        boolean useBadge = true;
        // Badges stay on unless options exist and disable them; null options keep them on.
        if (options != null && options.isBadgeEnabled() == false) {
            useBadge = false;
        }
        if (useBadge) {
            applyBadge(pushMessage.getBadgeNumber(), NotificationCompat.BADGE_ICON_SMALL, builder);
        }

        // The body doubles as big text so long bodies can expand; a media image loaded later
        // replaces this style.
        applyBigText(pushMessage.getBody(), builder);
        // The message's own sound is applied after the options' sound, so it takes priority.
        applySound(context, pushMessage.getSound(), builder);

        final RichMessage richMessage = pushMessage.getRichMessage();
        if (richMessage == null) {
            // Without rich content the notification is finished synchronously on the calling
            // thread.
            callback.onPosted(notificationId, builder.build());
            return;
        }

        GroupInfo groupInfo = richMessage.getGroup();
        applyGroup(context, channelId, groupInfo, builder);

        applyButtons(context, richMessage.getButtons(), builder);

        final LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
        final MediaInfo mediaInfo = richMessage.getMedia();
        // With no images to load, the notification is finished here without using the executor.
        if (largeIconInfo == null && mediaInfo == null) {
            callback.onPosted(notificationId, builder.build());
            return;
        }

        // From here the builder is used only inside this task, which finishes it on the worker
        // thread.
        EXECUTOR.execute(new Runnable() {
            @WorkerThread
            @Override
            public void run() {
                // The large icon is loaded first so applyMedia can reuse it or derive one from the
                // media image; the callback runs even when both loads fail.
                Bitmap largeIcon = loadLargeIcon(context, largeIconInfo, builder);
                applyMedia(context, mediaInfo, largeIcon, builder);
                callback.onPosted(notificationId, builder.build());
            }
        });
    }
}
