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

import com.cynovio.android.push.listener.OnActionListener;
import com.cynovio.android.push.listener.OnClickListener;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.content.NotificationContentIntents;

/**
 * 수신한 메시지를 알림으로 표시하고 이를 관리하는 공용 클래스입니다.
 */
public final class CynoVioNotification {

    /**
     * 기본 채널의 아이디입니다.
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    /**
     * 기본 채널의 {@link NotificationChannel} 객체를 반환합니다.
     * <p>
     * 채널이 생성되지 않은 경우에는 {@code null}을 반환합니다.
     *
     * @param context {@link android.content.Context} 객체
     * @return 기본 채널의 정보를 가지고 있는 {@link NotificationChannel} 객체
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel(@NonNull final Context context) {
        // Looks up the id the registry reports as default, which need not equal
        // DEFAULT_CHANNEL_ID. Returns null until that channel has been created.
        return NotificationDispatcher.getInstance(context).getDefaultNotificationChannel();
    }

    /**
     * 채널 아이디에 해당하는 {@link NotificationChannel} 객체를 반환합니다.
     * <p>
     * 채널이 생성되지 않은 경우에는 {@code null}을 반환합니다.
     *
     * @param context   {@link android.content.Context} 객체
     * @param channelId 채널의 고유한 아이디
     * @return 채널의 정보를 가지고 있는 {@link NotificationChannel} 객체
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel(@NonNull final Context context, @NonNull final String channelId) {
        return NotificationDispatcher.getInstance(context).getNotificationChannel(channelId);
    }

    /**
     * 기본으로 생성하는 노티피케이션 채널에 대한 이름을 변경합니다.
     *
     * @param context     {@link android.content.Context} 객체
     * @param channelName 변경하고자 하는 채널의 이름
     */
    public static void setDefaultChannelName(@NonNull final Context context, @NonNull final String channelName) {
        // Goes to the channel registry directly and does not touch the dispatcher singleton.
        NotificationChannelRegistry.getInstance(context).setDefaultChannelName(channelName);
    }

    /**
     * 푸시 수신 후 표시되는 노티피케이션의 기본 옵션을 설정합니다.
     *
     * @param context {@link android.content.Context} 객체
     * @param options 수신 메시지를 알림으로 표시할 때의 기본 옵션
     */
    public static void setDefaultOptions(@NonNull final Context context, @Nullable final CynoVioNotificationOptions options) {
        // Null is forwarded to the options store unchanged.
        NotificationDispatcher.getInstance(context).setDefaultOptions(options);
    }

    /**
     * 푸시 수신 후 표시되는 노티피케이션의 기본 옵션을 반환합니다.
     *
     * @param context {@link android.content.Context} 객체
     * @return 수신 메시지를 알림으로 표시할 때의 기본 옵션
     * @see #setDefaultOptions(Context, CynoVioNotificationOptions)
     */
    @Nullable
    public static CynoVioNotificationOptions getDefaultOptions(@NonNull final Context context) {
        return NotificationDispatcher.getInstance(context).getDefaultOptions();
    }

    /**
     * 푸시를 수신하는 경우 실행되는 리스너를 설정합니다.
     *
     * @param listener 푸시 메시지 수신 리스너
     */
    public static void setOnActionListener(@Nullable final OnActionListener listener) {
        // Null is forwarded to the listener manager unchanged.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * 노티피케이션 영역에 표시된 알림을 눌러 메시지를 확인하는 경우의 클릭 리스너를 등록합니다.
     *
     * @param listener 푸시 메시지 클릭 리스너
     */
    public static void setOnClickListener(@Nullable final OnClickListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, listener);
    }

    /**
     * 기본 채널 아이디와 이름, 기본 옵션으로 채널을 생성합니다.
     * <p>
     * 이미 같은 아이디의 채널이 있으면 {@code IllegalStateException}이 발생합니다.
     *
     * @param context {@link android.content.Context} 객체
     * @return 생성된 {@link NotificationChannel}
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(@NonNull final Context context) {
        // Throws IllegalStateException if the default channel already exists. Check
        // getNotificationChannel first when the call may repeat.
        return NotificationDispatcher.getInstance(context).createDefaultNotificationChannel();
    }

    /**
     * 입력된 ID 및 이름으로 채널을 생성합니다.
     * <p>
     * 이미 같은 아이디의 채널이 있으면 {@code IllegalStateException}이 발생합니다.
     *
     * @param context   {@link android.content.Context} 객체
     * @param channelId 생성에 사용할 채널 아이디
     * @param name      생성할 채널의 이름
     * @return 생성된 {@link NotificationChannel} 객체
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(@NonNull final Context context,
                                                                @NonNull final String channelId,
                                                                @NonNull final String name) {
        // Null options are passed on, so the stored default options are not applied.
        // createNotificationChannel(Context), by contrast, loads them.
        return NotificationDispatcher.getInstance(context).createNotificationChannel(channelId, name, null);
    }

    /**
     * 입력된 ID, 이름 및 옵션으로 채널을 생성합니다.
     * <p>
     * 이미 같은 아이디의 채널이 있으면 {@code IllegalStateException}이 발생합니다.
     *
     * @param context   {@link android.content.Context} 객체
     * @param channelId 생성에 사용할 채널 아이디
     * @param name      생성할 채널의 이름
     * @param options   생성할 채널의 옵션
     * @return 생성된 {@link NotificationChannel} 객체
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(@NonNull final Context context,
                                                                @NonNull final String channelId,
                                                                @NonNull final String name,
                                                                @Nullable final CynoVioNotificationOptions options) {
        return NotificationDispatcher.getInstance(context).createNotificationChannel(channelId, name, options);
    }

    /**
     * {@link CynoVioPushMessage}의 콘텐츠에 맞춰 기본 채널로 알림을 직접 표시합니다.
     * <p>
     * ID는 자동으로 생성되며, 생성한 ID를 알고 싶은 경우 {@link #notify(Context, int, Notification)}를 대신 사용해주세요.
     *
     * @param context {@link android.content.Context} 객체
     * @param message 푸시 메시지 객체
     */
    public static void notify(@NonNull final Context context, @NonNull final CynoVioPushMessage message) {
        // With no caller intent, builds the SDK's own content intent from the message.
        final PendingIntent pendingIntent = NotificationContentIntents.createContentIntent(context, message);

        // Passing DEFAULT_CHANNEL_ID makes the dispatcher resolve the registry's real default
        // channel. On API 26+ it also creates that channel if missing.
        NotificationDispatcher.getInstance(context).notify(DEFAULT_CHANNEL_ID, message, pendingIntent);
    }

    /**
     * {@link CynoVioPushMessage}의 콘텐츠에 맞춰 기본 채널로 알림을 직접 표시합니다.
     * <p>
     * ID는 자동으로 생성되며, 생성한 ID를 알고 싶은 경우 {@link #notify(Context, int, Notification)}를 대신 사용해주세요.
     * 푸시 알림 선택 시 실행할 동작을 설정할 수 있습니다.
     *
     * @param context       {@link android.content.Context} 객체
     * @param message       푸시 메시지 객체
     * @param contentIntent 알림 클릭 시 실행할 컨텐츠 인텐트
     */
    public static void notify(@NonNull final Context context, @NonNull final CynoVioPushMessage message, @Nullable final PendingIntent contentIntent) {
        // Stays null when no intent is given. In that case no content intent is attached, unlike
        // the two-argument overload, which always builds one.
        PendingIntent additionalIntent = null;

        if (contentIntent != null) {
            // The caller's intent is wrapped through NotificationContentIntents rather than
            // attached directly.
            additionalIntent = NotificationContentIntents.createContentIntent(context, message, contentIntent);
        }

        NotificationDispatcher.getInstance(context).notify(DEFAULT_CHANNEL_ID, message, additionalIntent);
    }

    /**
     * 입력된 채널 아이디 및 {@link CynoVioPushMessage}의 콘텐츠에 맞춰 알림을 직접 표시합니다.
     * ID는 자동으로 생성되며, 생성한 ID를 알고 싶은 경우 {@link #notify(Context, int, Notification)}를 대신 사용해주세요.
     *
     * @param context    {@link android.content.Context} 객체
     * @param channelId  푸시 메시지 채널 아이디
     * @param message    푸시 메시지 객체
     */
    public static void notify(@NonNull final Context context, @NonNull final String channelId, @NonNull final CynoVioPushMessage message) {
        final PendingIntent pendingIntent = NotificationContentIntents.createContentIntent(context, message);

        // Any id other than DEFAULT_CHANNEL_ID goes to the poster unchanged. No channel is created
        // for it here.
        NotificationDispatcher.getInstance(context).notify(channelId, message, pendingIntent);
    }

    /**
     * 입력된 채널 아이디 및 {@link CynoVioPushMessage}의 콘텐츠에 맞춰 알림을 직접 표시합니다.
     * ID는 자동으로 생성되며, 생성한 ID를 알고 싶은 경우 {@link #notify(Context, int, Notification)}를 대신 사용해주세요.
     *
     * @param context       {@link android.content.Context} 객체
     * @param channelId     푸시 메시지 채널 아이디
     * @param message       푸시 메시지 객체
     * @param contentIntent 알림의 콘텐츠 인텐트
     */
    public static void notify(@NonNull final Context context, @NonNull final String channelId, @NonNull final CynoVioPushMessage message, @Nullable final PendingIntent contentIntent) {
        // Unlike the default-channel overload, the intent is attached unwrapped. Null means no
        // content intent.
        NotificationDispatcher.getInstance(context).notify(channelId, message, contentIntent);
    }

    /**
     * ID 및 콘텐츠가 제공되는 알림을 표시합니다.
     *
     * @param context      {@link android.content.Context} 객체
     * @param id           {@link android.app.NotificationManager}를 사용하여 알림을 관리할 때 식별하는데 사용되는 정수값의 ID
     * @param notification 알림 객체
     */
    public static void notify(@NonNull final Context context, final int id, @androidx.annotation.NonNull final Notification notification) {
        // The id goes straight to NotificationManagerCompat. Posting again with the same id
        // replaces the notification shown under it.
        NotificationDispatcher.getInstance(context).notify(id, notification);
    }

    /**
     * POST_NOTIFICATIONS 권한을 요청합니다.
     *
     * @param activity {@link Activity} 객체
     * @param requestCode 권한에 대한 사용자 응답을 요청하는데 사용되는 고유한 요청 코드를 지정하는 정수
     * @see Activity#requestPermissions(String[], int)
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @MainThread
    public static void requestPostNotificationsPermission(@NonNull final Activity activity, final int requestCode) {
        // The singleton is keyed on the application context, while the request itself goes to the
        // given activity. The result arrives in that activity's onRequestPermissionsResult with
        // requestCode.
        NotificationDispatcher.getInstance(activity.getApplicationContext()).requestPostNotificationsPermission(activity, requestCode);
    }
}
