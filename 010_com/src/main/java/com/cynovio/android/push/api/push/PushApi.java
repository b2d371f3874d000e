package com.cynovio.android.push.api.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.BasePushApi;
import com.cynovio.android.push.api.PushTokenInfo;
import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast Push servers client for calling HTTP API
 */
public class PushApi extends BasePushApi {

    /**
     * Prefix for every debug line written by this client.
     */
    private static final String TAG = "PushApi";

    @NonNull
    private final PushApiUrls apiUrls;

    /**
     * Constructor which take serviceZone argument.
     *
     * @param serviceZone The serviceZone of registered appKey
     */
    public PushApi(@NonNull ServiceZone serviceZone) {
        // Every API call resolves its host from the zone given here, so one PushApi instance talks
        // to a single zone.
        this(new PushApiUrls(serviceZone));
    }

    /**
     * Lets tests supply their own URL set in place of one built from a ServiceZone.
     */
    @VisibleForTesting
    PushApi(@NonNull PushApiUrls apiUrls) {
        this.apiUrls = apiUrls;
    }

    /**
     * Every field read with getString/getBoolean is required; a missing key throws JSONException,
     * which fetchTokenDetails turns into PushApiException -5.
     */
    @VisibleForTesting
    @NonNull
    static PushTokenInfo parseTokenDetails(@NonNull JSONObject data) throws JSONException {
        String pushType = data.getString("pushType");
        String token = data.getString("token");
        String userId = data.getString("uid");
        String country = data.getString("country");
        String language = data.getString("language");
        String timeZone = data.getString("timezoneId");
        boolean notificationAgreement = data.getBoolean("isNotificationAgreement");

        // Ad agreements default to true unless the language is Korean.
        boolean adAgreement = !language.equals("ko");
        boolean nightAdAgreement = !language.equals("ko");
        // Only an explicit value in the response overrides the language-based default above.
        if (data.has("isAdAgreement")) {
            adAgreement = data.getBoolean("isAdAgreement");
        }
        if (data.has("isNightAdAgreement")) {
            nightAdAgreement = data.getBoolean("isNightAdAgreement");
        }
        String deviceId = data.getString("deviceId");
        String updatedDateTime = data.getString("updatedDateTime");
        // The two agreement timestamps are optional and come back as null when the key is absent.
        String adAgreementDateTime = data.optString("adAgreementDateTime", null);
        String nightAdAgreementDateTime = data.optString("nightAdAgreementDateTime", null);
        String activatedDateTime = data.getString("activatedDateTime");
        return new PushTokenInfo(pushType, token, userId, country, language, timeZone, notificationAgreement, adAgreement, nightAdAgreement, deviceId,
                updatedDateTime, adAgreementDateTime, nightAdAgreementDateTime, activatedDateTime);
    }

    /**
     * Keeps the server's order; an empty array yields an empty list rather than null.
     */
    @NonNull
    private List<String> parseTagIds(@NonNull JSONArray data) throws JSONException {
        List<String> tagIds = new ArrayList<>(data.length());
        for (int i = 0; i < data.length(); i++) {
            tagIds.add(data.getString(i));
        }
        return tagIds;
    }

    /**
     * 디바이스 토큰을 등록합니다.
     *
     * @param appKey             NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param pushType           디바이스 토큰의 타입
     * @param token              디바이스 토큰 정보
     * @param oldToken           기존 디바이스 토큰 정보
     * @param userId             사용자 고유 아이디
     * @param notificationAgreement 푸시 수신 동의 여부
     * @param adAgreement        광고성 푸시 수신 동의 여부
     * @param nightAdAgreement   야간 광고성 푸시 수신 동의 여부
     * @param timeZone           사용자 타임존
     * @param country            사용자 국가 코드
     * @param language           사용자 언어
     * @param deviceId           Toast Push 디바이스 아이디
     * @throws PushApiException
     */
    public void registerToken(@NonNull String appKey, @NonNull String pushType, @NonNull String token,
                              @Nullable String oldToken, @NonNull String userId,
                              boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement,
                              @NonNull String timeZone, @NonNull String country, @NonNull String language,
                              @NonNull String deviceId) throws PushApiException {
        // Create URL.
        String url = apiUrls.registerTokenUrl(appKey);

        // Create request body.
        String body = PushBodies.registerTokenBody(pushType, token, oldToken, userId,
                notificationAgreement, adAgreement, nightAdAgreement, timeZone, country, language, deviceId);

        // The URL is logged before the body is built into a request, so it still appears when
        // request creation fails.
        PushLog.d(TAG, "registerToken,url=" + url);
        try {
            // A body that cannot be re-parsed for pretty printing only skips this log line; the
            // request is still sent.
            PushLog.d(TAG, "registerToken,request=" + new Json(body).toJsonPrettyString());
        } catch (JSONException e) {
            // Ignore
        }

        // Request
        HttpResponse response = execute(PushRequests.post(url, body));
        // The status is checked before the body is read, so a failed HTTP call always surfaces as
        // -4 and never reaches JSON parsing.
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "registerToken,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        // The parsed body is passed on even though nothing is returned, so an error reported
        // inside a successful HTTP response is still handled.
        checkHeader(data);
    }

    /**
     * 디바이스 토큰의 상세 정보를 호출합니다.
     *
     * @param appKey   NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param pushType 디바이스 토큰의 타입
     * @param token    디바이스 토큰 정보
     * @return 디바이스 토큰의 상세 정보
     * @throws PushApiException
     */
    @NonNull
    public PushTokenInfo fetchTokenDetails(@NonNull String appKey, @NonNull String pushType,
                                                   @NonNull String token) throws PushApiException {
        // Create URL.
        String url = apiUrls.tokenDetailsUrl(appKey, pushType, token);

        // The token is part of the URL path, so it appears in this debug log.
        PushLog.d(TAG, "fetchTokenDetails,url=" + url);

        // Request
        HttpResponse response = execute(PushRequests.get(url));
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "fetchTokenDetails,response=" + responseBody);

        JSONObject data = parseJsonBody(responseBody);

        // Handle error.
        checkHeader(data);

        // Parsing runs only after the error handling above has returned.
        try {
            return parseTokenDetails(data.getJSONObject("token"));
        } catch (JSONException e) {
            // A missing "token" object or any missing required field ends up here as -5.
            throw new PushApiException(-5, "Failed to parse token info", e);
        }
    }

    /**
     * 디바이스 토큰을 삭제합니다.
     *
     * @param appKey   NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param pushType 디바이스 토큰의 타입
     * @param token    디바이스 토큰 정보
     * @throws PushApiException
     */
    public void deleteToken(@NonNull String appKey, @NonNull String pushType,
                            @NonNull String token) throws PushApiException {
        // Create URL.
        String url = apiUrls.deleteTokenUrl(appKey, pushType, token);

        PushLog.d(TAG, "deleteToken,url=" + url);

        // Request
        HttpResponse response = execute(PushRequests.delete(url));
        // A non-successful status means the token was not deleted; the caller gets -4.
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "deleteToken,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        checkHeader(data);
    }

    /**
     * 물리적인 기기 단위가 아닌 논리적인 그룹 단위로 메시지를 발송하고 싶을 때,
     * 발송 그룹을 생성할 수 있습니다.
     *
     * @param appKey  NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param userId  사용자 고유 아이디
     * @param tagIds 발송 그룹 이름 목록
     * @throws PushApiException
     */
    public void createTagIds(@NonNull String appKey, @NonNull String userId,
                             @NonNull List<String> tagIds) throws PushApiException {
        // Create URL.
        String url = apiUrls.createTagIdsUrl(appKey, userId);

        // Create request body.
        String body = PushBodies.tagIdsBody(tagIds);

        // Same order as registerToken: log the URL, try to log the body, then send.
        PushLog.d(TAG, "createTagIds,url=" + url);
        try {
            PushLog.d(TAG, "createTagIds,request=" + new Json(body).toJsonPrettyString());
        } catch (JSONException e) {
            // Ignore
        }

        // Request
        HttpResponse response = execute(PushRequests.post(url, body));
        // The body sent holds the de-duplicated tags; see PushBodies.tagIdsBody.
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "createTagIds,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        checkHeader(data);
    }

    /**
     * 사용자의 발송 그룹 이름 목록을 조회합니다.
     *
     * @param appKey NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param userId 사용자 고유 아이디
     * @return 해당 사용자의 발송 그룹 이름 목록
     * @throws PushApiException the push api exception
     */
    public List<String> fetchTagIds(@NonNull String appKey, @NonNull String userId) throws PushApiException {
        // Create URL.
        String url = apiUrls.fetchTagIdsUrl(appKey, userId);

        PushLog.d(TAG, "fetchTagIds,url=" + url);

        // Request
        HttpResponse response = execute(PushRequests.get(url));
        // On failure no partial list is returned; the caller gets -4 instead.
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "fetchTagIds,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        checkHeader(data);

        // A missing "tagIds" array is reported as -5, not as an empty list.
        try {
            return parseTagIds(data.getJSONArray("tagIds"));
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to parse tag ids", e);
        }
    }

    /**
     * 사용자의 발송 그룹 이름 목록을 갱신합니다.
     *
     * @param appKey  NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param userId  사용자 고유 아이디
     * @param tagIds 갱신할 사용자 발송 그룹 이름 목록
     * @throws PushApiException
     */
    public void updateTagIds(@NonNull String appKey, @NonNull String userId,
                             @NonNull List<String> tagIds) throws PushApiException {
        // Create URL.
        String url = apiUrls.updateTagIdsUrl(appKey, userId);

        // Create request body.
        String body = PushBodies.tagIdsBody(tagIds);

        // This uses PUT with the whole list, while createTagIds POSTs to the same path.
        PushLog.d(TAG, "updateTagIds,url=" + url);
        try {
            PushLog.d(TAG, "updateTagIds,request=" + new Json(body).toJsonPrettyString());
        } catch (JSONException e) {
            // Ignore
        }

        // Request
        HttpResponse response = execute(PushRequests.put(url, body));
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "updateTagIds,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        checkHeader(data);
    }

    /**
     * 사용자의 발송 그룹 이름 목록을 삭제합니다.
     *
     * @param appKey  NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param userId  사용자 고유 아이디
     * @param tagIds 삭제할 사용자 발송 그룹 이름 목록
     * @throws PushApiException
     */
    public void deleteTagIds(@NonNull String appKey, @NonNull String userId,
                             @NonNull List<String> tagIds) throws PushApiException {
        // Create URL.
        String url = apiUrls.deleteTagIdsUrl(appKey, userId, tagIds);

        // Unlike create and update, the tags travel in the query string here, so they also appear
        // in this log line.
        PushLog.d(TAG, "deleteTagIds,url=" + url);

        // Request
        HttpResponse response = execute(PushRequests.delete(url));
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "deleteTagIds,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        checkHeader(data);
    }

    /**
     * 메시지 수신 결과를 전송하는 Event 를 수행합니다.
     *
     * @param appKey            NHN Cloud 콘솔에서 App 생성 후 발급된 appKey
     * @param event             이벤트 타입
     * @param eventDateTime    이벤트 발생 시간
     * @param receiptData       수신 결과 데이터
     * @throws PushApiException the push api exception
     */
    public void sendEvent(@NonNull String appKey, @NonNull String event,
                          @NonNull String eventDateTime, @Nullable JSONObject receiptData) throws PushApiException {
        // Create URL.
        String url = apiUrls.eventUrl(appKey);

        // Create request body.
        String body = PushBodies.eventBody(event, eventDateTime, receiptData);

        PushLog.d(TAG, "sendEvent,url=" + url);
        try {
            PushLog.d(TAG, "sendEvent,request=" + new Json(body).toJsonPrettyString());
        } catch (JSONException e) {
            // Ignore
        }

        // Request
        HttpResponse response = execute(PushRequests.post(url, body));
        // A failed receipt is reported to the caller as -4; it is not retried here.
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, formatResponse(response));
        }

        String responseBody = response.getBody();
        PushLog.d(TAG, "sendEvent,response=" + responseBody);

        // Handle error.
        JSONObject data = parseJsonBody(responseBody);
        checkHeader(data);
    }
}
