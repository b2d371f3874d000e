package com.cynovio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.Map;

/**
 * FCM 푸시 메시지의 payload를 푸시 메시지로 변환하는 Util class.
 */
public class RemoteMessageParser {
    private static final String TAG = "nnclf";

    private RemoteMessage remoteMessage;

    /**
     * Constructor.
     *
     * @param remoteMessage FCM 원본 메시지
     */
    public RemoteMessageParser(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    /**
     * FCM 원본 메시지로부터 {@link CynoVioPushMessage} 인스턴스를 생성한다.
     *
     * @return payload 로부터 생성한 인스턴스
     */
    public CynoVioPushMessage parse(Context context) {
        // Only data fields are used. A missing "title" or "body" key yields null, and the whole
        // map, including those keys, is passed on.
        Map<String, String> payload = remoteMessage.getData();

        String title = payload.get("title");
        String body = payload.get("body");

        return new CynoVioPushMessage(context, "FCM", title, body, payload);
    }
}
