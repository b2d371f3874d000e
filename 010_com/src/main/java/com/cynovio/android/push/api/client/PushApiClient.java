/*
 * Implements PushClient by forwarding each call to PushApi, with the app key stored at
 * construction passed first. Token registration is the one composite operation: it registers, then
 * fetches the stored details so the caller gets a PushTokenInfo. Tag-id and event calls pass their
 * arguments through unchanged, including a null eventData.
 */
package com.cynovio.android.push.api.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.PushTokenInfo;
import com.cynovio.android.push.api.push.PushApi;

import java.util.List;

import org.json.JSONObject;

/**
 * Client for Push API Server.
 */
class PushApiClient implements PushClient {
    @NonNull
    private final PushApi pushApi;
    @NonNull
    private final String appKey;

    /**
     * Each client creates its own PushApi for the given zone; there is no constructor for
     * injecting one.
     */
    PushApiClient(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        this.pushApi = new PushApi(serviceZone);
        this.appKey = appKey;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The token information of the registered device is fetched after the registration.
     */
    @Override
    @NonNull
    public PushTokenInfo registerToken(
            @NonNull String pushType, @NonNull String token, @Nullable String oldToken, @NonNull String userId,
            boolean isNotificationAgreement, boolean isAdAgreement, boolean isNightAdAgreement,
            @NonNull String timezone, @NonNull String country, @NonNull String language, @NonNull String deviceId
    ) throws PushApiException {
        // oldToken goes to PushApi as given, with no local comparison against token. If the
        // follow-up fetch throws, the registration request has already been sent, and the
        // exception still reaches the caller.
        pushApi.registerToken(appKey, pushType, token, oldToken, userId,
                isNotificationAgreement, isAdAgreement, isNightAdAgreement,
                timezone, country, language, deviceId);

        // fetch new token info
        return fetchTokenDetails(pushType, userId, token);
    }

    @Override
    @NonNull
    public PushTokenInfo fetchTokenDetails(@NonNull String pushType, @Nullable String userId, @NonNull String token) throws PushApiException {
        // userId is unused: the lookup passes only the app key, type and token, so a null userId
        // is accepted here, whereas NotificationHubClient rejects it.
        return pushApi.fetchTokenDetails(appKey, pushType, token);
    }

    @Override
    public void unregisterToken(@NonNull String pushType, @NonNull String token) throws PushApiException {
        pushApi.deleteToken(appKey, pushType, token);
    }

    @Override
    public void createTagIds(@NonNull String userId, @NonNull List<String> tagIds) throws PushApiException {
        pushApi.createTagIds(appKey, userId, tagIds);
    }

    @Override
    @NonNull
    public List<String> fetchTagIds(@NonNull String userId) throws PushApiException {
        return pushApi.fetchTagIds(appKey, userId);
    }

    @Override
    public void updateTagIds(@NonNull String userId, @NonNull List<String> tagIds) throws PushApiException {
        pushApi.updateTagIds(appKey, userId, tagIds);
    }

    @Override
    public void deleteTagIds(@NonNull String userId, @NonNull List<String> tagIds) throws PushApiException {
        pushApi.deleteTagIds(appKey, userId, tagIds);
    }

    @Override
    public void sendEvent(@NonNull String eventType, @NonNull String eventDateTime,
                          @Nullable JSONObject eventData) throws PushApiException {
        pushApi.sendEvent(appKey, eventType, eventDateTime, eventData);
    }

}
