package com.cynovio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.CynoVioRemoteMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.content.NotificationContentIntents;

/**
 * 메시지 수신 리시버 클래스.
 * 푸시 알림을 수신할 수 있는 리시버 클래스입니다.
 */
public abstract class CynoVioPushMessageReceiver extends BroadcastReceiver {

    /**
     * Final, so subclasses cannot skip unpacking the extras and only implement onMessageReceived.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // getParcelableExtra returns null when the extra is absent. That null is wrapped into the
        // remote message unchanged.
        CynoVioPushMessage message = intent.getParcelableExtra("com.cynovio.push.message");
        String sender = intent.getStringExtra("com.cynovio.push.sender");
        // Every message is tagged with the same literal as
        // CynoVioNotification.DEFAULT_CHANNEL_ID. Because of this, notify(context, remoteMessage)
        // always goes through default-channel resolution in the dispatcher.
        CynoVioRemoteMessage remoteMessage = new CynoVioRemoteMessage("toast-default-channel", message, sender);

        onMessageReceived(context, remoteMessage);
    }

    /**
     * 메시지 수신 리시버 클래스가 메시지 수신함으로써 호출되는 콜백 메서드로 자식 클래스에서 구현해야 하는 추상 메서드입니다.
     * 푸시 수신에 따른 작업을 이 메서드를 통해 처리합니다.
     * 푸시 메시지 객체를 통해 결과를 처리할 수 있습니다.
     *
     * @param context       {@link android.content.Context} 객체
     * @param remoteMessage 푸시 메시지 객체
     * @see CynoVioRemoteMessage
     */
    public abstract void onMessageReceived(@NonNull Context context, @NonNull CynoVioRemoteMessage remoteMessage);

    /**
     * 앱이 Foreground인지 판단합니다.
     *
     * @return 앱이 Foreground이면 {@code true}, Background면 {@code false}를 반환합니다.
     */
    public final boolean isAppForeground() {
        // Reads process-wide activity tracking, so it does not depend on this receiver instance.
        return ActivityLifecycleTracker.isForeground();
    }

    /**
     * {@link CynoVioRemoteMessage}에 포함되어 있는 노티피케이션 채널 아이디 및 노티피케이션 콘텐츠에 맞춰 알림을 직접 표시합니다.
     * ID는 자동으로 생성되며, 생성한 ID를 알고 싶은 경우 {@link #notify(Context, int, Notification)}를 대신 사용해주세요.
     *
     * @param context       {@link android.content.Context} 객체
     * @param remoteMessage 푸시 메시지 객체
     * @see CynoVioPushMessageReceiver#notify(Context, CynoVioRemoteMessage, PendingIntent)
     * @see CynoVioPushMessageReceiver#notify(Context, int, Notification)
     */
    public final void notify(@NonNull Context context, @NonNull CynoVioRemoteMessage remoteMessage) {
        // Uses the SDK-built content intent for the message and a newly generated notification id.
        CynoVioNotification.notify(context, remoteMessage.getChannelId(), remoteMessage.getMessage());
    }

    /**
     * {@link CynoVioRemoteMessage}에 포함되어 있는 노티피케이션 채널 아이디 및 노티피케이션 콘텐츠에 맞춰 알림을 직접 표시합니다.
     * ID는 자동으로 생성되며, 생성한 ID를 알고 싶은 경우 {@link #notify(Context, int, Notification)}를 대신 사용해주세요.
     *
     * @param context       {@link android.content.Context} 객체
     * @param remoteMessage 푸시 메시지 객체
     * @param contentIntent 알림 클릭 시 실행할 컨텐츠 인텐트
     * @see CynoVioPushMessageReceiver#notify(Context, CynoVioRemoteMessage)
     * @see CynoVioPushMessageReceiver#notify(Context, int, Notification)
     */
    public final void notify(@NonNull Context context, @NonNull CynoVioRemoteMessage remoteMessage, @Nullable PendingIntent contentIntent) {
        // The given intent is forwarded as is, without being wrapped. Use getContentIntent first
        // to get the SDK-built intent. Null attaches no content intent.
        CynoVioNotification.notify(context, remoteMessage.getChannelId(), remoteMessage.getMessage(), contentIntent);
    }

    /**
     * ID 및 콘텐츠가 제공되는 알림을 표시합니다.
     *
     * @param context      {@link android.content.Context} 객체
     * @param notificationId {@link android.app.NotificationManager}를 사용하여 알림을 관리할 때 식별하는데 사용되는 정수값의 ID
     * @param notification 알림 객체
     * @see CynoVioPushMessageReceiver#notify(Context, CynoVioRemoteMessage)
     * @see CynoVioPushMessageReceiver#notify(Context, CynoVioRemoteMessage, PendingIntent)
     */
    public final void notify(@NonNull Context context, int notificationId, @androidx.annotation.NonNull Notification notification) {
        CynoVioNotification.notify(context, notificationId, notification);
    }

    /**
     * 푸시 수신 후 화면 터치 시 실행될 콘텐츠 인텐트를 반환합니다.
     * <pre>{@code
     *   PendingIntent contentIntent = getContentIntent(context, remoteMessage, new Intent(context, MainActivity.class));
     *   ...
     *   builder.setContentIntent(contentIntent);
     *   NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
     *   notificationManager.notify(0, builder.build());
     * }</pre>
     *
     * @param context       {@link android.content.Context} 객체
     * @param remoteMessage 푸시 메시지 객체
     * @param launchIntent  앱을 띄울 런치 인텐트
     * @return 푸시 수신 후 실행될 콘텐츠 인텐트
     */
    @NonNull
    public final PendingIntent getContentIntent(@NonNull Context context, @NonNull CynoVioRemoteMessage remoteMessage, @NonNull Intent launchIntent) {
        // Wraps launchIntent using the message.
        return NotificationContentIntents.createContentIntent(context, remoteMessage.getMessage(), launchIntent);
    }
}
