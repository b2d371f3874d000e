/*
 * Implements PushClient on top of NotificationHubApi and passes the app key given at construction
 * into each token call. Token registration chooses between replacing an old token and registering
 * a fresh one. Fetching a token needs a user id, and events are parsed into a ContactDeliveryEvent
 * before sending. Every tag-id operation is rejected with code -7, so callers that need tags must
 * use PushApiClient.
 */
package com.cynovio.android.push.api.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.PushTokenInfo;
import com.cynovio.android.push.api.notificationhub.ContactDeliveryEvent;
import com.cynovio.android.push.api.notificationhub.NotificationHubApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for Notification Hub API Server.
 */
class NotificationHubClient implements PushClient {
    private static final String TAG = "NotificationHubClient";

    @NonNull
    private final NotificationHubApi api;
    @NonNull
    private final String appKey;

    /**
     * Builds its own NotificationHubApi for the zone; the second constructor lets tests inject
     * one.
     */
    NotificationHubClient(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        this(appKey, new NotificationHubApi(serviceZone));
    }

    @VisibleForTesting
    NotificationHubClient(@NonNull String appKey, @NonNull NotificationHubApi api) {
        this.api = api;
        this.appKey = appKey;
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * {@code oldToken}이 {@code token}과 다를 경우 {@code oldToken}을 {@code token}으로 교체합니다.
     * {@code oldToken}을 찾을 수 없으면(404000) {@code token}을 새로 등록합니다.
     */
    @Override
    @NonNull
    public PushTokenInfo registerToken(
            @NonNull String pushType, @NonNull String token, @Nullable String oldToken, @NonNull String userId,
            boolean isNotificationAgreement, boolean isAdAgreement, boolean isNightAdAgreement,
            @NonNull String timezone, @NonNull String country, @NonNull String language, @NonNull String deviceId
    ) throws PushApiException {

        // An update is tried only when an old token exists and differs from the new one ignoring
        // case. With token "AbC" and oldToken "abc", the plain register path below runs instead.
        if (oldToken != null && !token.equalsIgnoreCase(oldToken)) {
            try {
                // replace the old token with the new one
                return api.updateToken(appKey, pushType, token, oldToken, userId,
                        isNotificationAgreement, isAdAgreement, isNightAdAgreement,
                        timezone, country, language, deviceId);
            } catch (PushApiException e) {
                // if old token not found, register new token
                if (e.getCode() == 404000) {
                    // Retries as a fresh registration with the same arguments minus oldToken;
                    // errors other than 404000 reach the throw below and propagate to the caller
                    // unchanged.
                    return api.register(appKey, pushType, token, userId,
                            isNotificationAgreement, isAdAgreement, isNightAdAgreement,
                            timezone, country, language, deviceId);
                }

                throw e;
            }
        }

        // Reached when oldToken is null or matches token, including a repeat registration of the
        // same token.
        return api.register(appKey, pushType, token, userId, isNotificationAgreement, isAdAgreement, isNightAdAgreement,
                timezone, country, language, deviceId);
    }

    @Override
    @NonNull
    public PushTokenInfo fetchTokenDetails(@NonNull String pushType, @Nullable String userId, @NonNull String token) throws PushApiException {
        // The hub API call takes the user id, so a null userId fails locally with code -6 before
        // any request is made.
        if (userId != null) {
            return api.fetchTokenDetails(appKey, pushType, userId, token);
        } else {
            throw new PushApiException(-6, "userId cannot be null when using Notification Hub API");
        }
    }

    @Override
    public void unregisterToken(@NonNull String pushType, @NonNull String token) throws PushApiException {
        api.deleteToken(appKey, pushType, token);
    }

    /**
     * Tag ids have no hub counterpart; this method and the next three always throw code -7 without
     * contacting the server.
     */
    @Override
    public void createTagIds(@NonNull String userId, @NonNull List<String> tagIds) throws PushApiException {
        throw new PushApiException(-7, "Tag IDs creation is not supported in Notification Hub API");
    }

    @Override
    @NonNull
    public List<String> fetchTagIds(@NonNull String userId) throws PushApiException {
        throw new PushApiException(-7, "Tag IDs fetching is not supported in Notification Hub API");
    }

    @Override
    public void updateTagIds(@NonNull String userId, @NonNull List<String> tagIds) throws PushApiException {
        throw new PushApiException(-7, "Tag IDs updating is not supported in Notification Hub API");
    }

    @Override
    public void deleteTagIds(@NonNull String userId, @NonNull List<String> tagIds) throws PushApiException {
        throw new PushApiException(-7, "Tag IDs deletion is not supported in Notification Hub API");
    }

    @Override
    public void sendEvent(@NonNull String eventType, @NonNull String eventDateTime, @Nullable JSONObject eventData) throws PushApiException {
        // A null eventData is rejected with code -6, since the hub event is built entirely from
        // it.
        if (eventData != null) {
            ContactDeliveryEvent hubEvent;
            try {
                hubEvent = new ContactDeliveryEvent(eventData);
            } catch (JSONException e) {
                // A malformed payload surfaces as code -5, keeping the JSONException as the cause.
                throw new PushApiException(-5, "Failed to parse event data", e);
            }
            // A differing app key in the payload is only logged. The event is still sent, and the
            // hub call carries only the app key inside the event.
            if (!appKey.equals(hubEvent.getAppKey())) {
                PushLog.w(TAG, "AppKey mismatch: " + appKey + " != " + hubEvent.getAppKey());
            }

            api.sendEvent(eventType, eventDateTime, hubEvent);
        } else {
            throw new PushApiException(-6, "eventData cannot be null when using Notification Hub API");
        }
    }
}
