/*
 * Serialises the JSON bodies that NotificationHubApi sends. Register and update share one token
 * body built by buildBody, and events get their own body. createRegisterBody, createUpdateBody and
 * buildEventBody each turn a JSONException into PushApiException code -5 with a message naming the
 * body. buildBody itself still throws the raw JSONException.
 */
package com.cynovio.android.push.api.notificationhub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.api.PushApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodies {
    /**
     * Produces exactly the same string as createUpdateBody for the same arguments. Only the error
     * message differs, which tells the two failures apart.
     */
    @NonNull
    static String createRegisterBody(@NonNull String contactType,
                                     @NonNull String token,
                                     boolean notificationAgreement,
                                     boolean adAgreement,
                                     boolean nightAdAgreement,
                                     @NonNull String timezoneId,
                                     @NonNull String countryCode,
                                     @NonNull String language,
                                     @NonNull String deviceId) throws PushApiException {
        try {
            return buildBody(contactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, language, deviceId);
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create register token body", e);
        }
    }

    @NonNull
    static String createUpdateBody(@NonNull String contactType,
                                   @NonNull String token,
                                   boolean notificationAgreement,
                                   boolean adAgreement,
                                   boolean nightAdAgreement,
                                   @NonNull String timezoneId,
                                   @NonNull String countryCode,
                                   @NonNull String language,
                                   @NonNull String deviceId) throws PushApiException {
        try {
            return buildBody(contactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, language, deviceId);
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create update token body", e);
        }
    }

    /**
     * The token is written under the key "contact", whereas parseContact reads it back from
     * responses under "token". Changing either key breaks only one direction.
     */
    @NonNull
    static String buildBody(@NonNull String contactType,
                            @NonNull String token,
                            boolean notificationAgreement,
                            boolean adAgreement,
                            boolean nightAdAgreement,
                            @NonNull String timezoneId,
                            @NonNull String countryCode,
                            @NonNull String language,
                            @NonNull String deviceId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("contact", token);
        jsonObject.put("contactType", contactType);
        jsonObject.put("countryCode", countryCode);
        jsonObject.put("languageCode", language);
        jsonObject.put("timezoneId", timezoneId);
        // The three flags are written as JSON booleans and are always present. In responses, by
        // contrast, the two ad flags may be missing.
        jsonObject.put("notificationAgreement", notificationAgreement);
        jsonObject.put("adAgreement", adAgreement);
        jsonObject.put("nightAdAgreement", nightAdAgreement);
        jsonObject.put("deviceId", deviceId);

        // Returns the compact single-line form; the callers pretty-print a separate copy only for
        // their debug log.
        return jsonObject.toString();
    }

    @NonNull
    static String buildEventBody(@NonNull String contactType,
                                 @NonNull String contact,
                                 @NonNull String messagePurpose,
                                 @Nullable String idempotencyKey,
                                 @NonNull String eventDateTime) throws PushApiException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contact", contact);
            jsonObject.put("contactType", contactType);
            jsonObject.put("messagePurpose", messagePurpose);

            // Null and "" give the same body with no idempotencyKey key, so the server never
            // receives an empty key.
            if (idempotencyKey != null && !idempotencyKey.isEmpty()) {
                jsonObject.put("idempotencyKey", idempotencyKey);
            }

            // eventDateTime is sent exactly as the caller formatted it; nothing here parses or
            // validates it.
            jsonObject.put("eventDateTime", eventDateTime);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create event body", e);
        }
    }
}
