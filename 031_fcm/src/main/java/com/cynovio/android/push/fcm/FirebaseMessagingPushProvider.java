package com.cynovio.android.push.fcm;

import com.cynovio.android.push.PushProvider;

/**
 * FCM 푸시 제공자.
 *
 * @deprecated
 */
@Deprecated
public class FirebaseMessagingPushProvider implements PushProvider {
    /**
     * @return FirebaseMessagingPushProvider instance가 반환된다.
     * @deprecated
     */
    @Deprecated
    public static FirebaseMessagingPushProvider getProvider() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class defers creating the single instance until the first getProvider() call.
     * Class initialization keeps it to one instance across threads.
     */
    private static class Holder {
        static final FirebaseMessagingPushProvider INSTANCE = new FirebaseMessagingPushProvider();
    }

    /**
     * PUSH 서비스를 제공하는 서비스의 타입을 반환한다.<br>
     * 이 값은 PUSH 서비스를 구분할 때 사용된다.
     *
     * @return 푸시 서비스 타입
     * @deprecated
     */
    @Deprecated
    public String getPushType() {
        // This is the same type string that FirebasePushService reports.
        return "FCM";
    }
}
