/*
 * Serializes the JSON request bodies that PushApi sends for token registration, tag-id create and
 * update, and delivery events. Each builder returns compact JSON text. Any JSONException from
 * org.json is rethrown as PushApiException with code -5, the same code PushApi uses for response
 * parse failures.
 */
package com.cynovio.android.push.api.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.api.PushApiException;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push 요청을 하기 위한 BODY의 JSON 코드를 생성하는 Class
 */
class PushBodies {
    /**
     * The keys written here (uid, timezoneId, isNotificationAgreement and so on) match the ones
     * parseTokenDetails reads back from the token details response.
     */
    @NonNull
    static String registerTokenBody(@NonNull String pushType, @NonNull String token, @Nullable String oldToken,
                                    @NonNull String userId, boolean notificationAgreement, boolean adAgreement,
                                    boolean nightAdAgreement, @NonNull String timeZone, @NonNull String country,
                                    @NonNull String language, @NonNull String deviceId) throws PushApiException {
        try {
            JSONObject body = new JSONObject();
            body.put("pushType", pushType);
            body.put("token", token);
            // A null oldToken leaves the key out entirely instead of writing a JSON null.
            if (oldToken != null) {
                body.put("oldToken", oldToken);
            }
            body.put("isNotificationAgreement", notificationAgreement);
            body.put("isAdAgreement", adAgreement);
            body.put("isNightAdAgreement", nightAdAgreement);
            body.put("timezoneId", timeZone);
            body.put("country", country);
            body.put("language", language);
            body.put("uid", userId);
            body.put("deviceId", deviceId);

            return body.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5,
                    "Failed to create register token body", e);
        }
    }

    /**
     * Used for both the POST and PUT tag-id calls, so both send the same body shape.
     */
    static String tagIdsBody(@NonNull List<String> tagIds) throws PushApiException {
        try {
            JSONObject data = new JSONObject();
            // Copying into a HashSet drops duplicates and order. For example, ["a","b","a"] is
            // sent as two entries in an unspecified order.
            data.put("tagIds", new JSONArray(new HashSet<>(tagIds)));
            return data.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5,
                    "Failed to create create tag ids body", e);
        }
    }

    @NonNull
    static String eventBody(@NonNull String event, @NonNull String eventDateTime,
                            @Nullable JSONObject receiptData) throws PushApiException {
        try {
            JSONObject body = new JSONObject();
            body.put("event", event);
            body.put("eventDateTime", eventDateTime);
            // With no receipt data the body carries only event and eventDateTime. Otherwise the
            // object is nested under messageDeliveryReceiptData.
            if (receiptData != null) {
                body.put("messageDeliveryReceiptData", receiptData);
            }
            return body.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5,
                    "Failed to create event body", e);
        }
    }
}
