package com.cynovio.android.push.api.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.PushTokenInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Interface class for Push API Client.
 */
public interface PushClient {
    /**
     * 토큰 등록
     *
     * @param pushType                  푸시 서비스 종류
     * @param token                     푸시 토큰
     * @param oldToken                  이전 푸시 토큰
     * @param userId                    사용자 아이디
     * @param isNotificationAgreement   푸시 알림 수신 동의 여부
     * @param isAdAgreement             광고성 수신 동의 여부
     * @param isNightAdAgreement        야간 광고성 수신 동의 여부
     * @param timezone                  사용자의 접속시 시스템 Timezone 정보
     * @param country                   사용자 시스템의 국가 정보
     * @param language                  사용자 시스템의 언어 정보
     * @param deviceId                  기기 식별 정보
     * @return 푸시 토큰 정보.
     */
    @NonNull
    PushTokenInfo registerToken(
            @NonNull String pushType, @NonNull String token, @Nullable String oldToken, @NonNull String userId,
            boolean isNotificationAgreement, boolean isAdAgreement, boolean isNightAdAgreement,
            @NonNull String timezone, @NonNull String country, @NonNull String language, @NonNull String deviceId)
            throws PushApiException;

    /**
     * 토큰 조회
     *
     * @param pushType 푸시 서비스 종류
     * @param userId   사용자 아이디
     * @param token    푸시 토큰
     * @return 푸시 토큰 정보.
     */
    @NonNull
    PushTokenInfo fetchTokenDetails(@NonNull String pushType, @Nullable String userId, @NonNull String token)
            throws PushApiException;

    /**
     * 토큰 등록 해제
     *
     * @param pushType 푸시 서비스 종류
     * @param token    해제할 토큰
     */
    void unregisterToken(@NonNull String pushType, @NonNull String token)
            throws PushApiException;

    /**
     * Tag ids 생성
     *
     * @param userId user id
     * @param tagIds tag id list
     */
    void createTagIds(@NonNull String userId, @NonNull List<String> tagIds)
            throws PushApiException;

    /**
     * Tag ids 조회
     *
     * @param userId user id
     */
    @NonNull
    List<String> fetchTagIds(@NonNull String userId)
            throws PushApiException;

    /**
     * Tag ids 갱신
     *
     * @param userId user id
     * @param tagIds tag id list
     */
    void updateTagIds(@NonNull String userId, @NonNull List<String> tagIds)
            throws PushApiException;

    /**
     * Tag ids 제거
     *
     * @param userId user id
     * @param tagIds tag id list
     */
    void deleteTagIds(@NonNull String userId, @NonNull List<String> tagIds)
            throws PushApiException;

    /**
     * 이벤트 전송
     *
     * @param eventType     이벤트 종류
     * @param eventDateTime 이벤트 발생 일시
     * @param eventData     이벤트 정보
     */
    void sendEvent(@NonNull String eventType, @NonNull String eventDateTime,
                   @Nullable JSONObject eventData)
            throws PushApiException;
    
}
