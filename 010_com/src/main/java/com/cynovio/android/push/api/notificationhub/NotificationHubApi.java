/*
 * Sends push-token and delivery-event calls to the notification hub. Each public method maps its
 * pushType or eventType to the server's terms, then gets the URL from NotificationHubUrls, any
 * JSON body from RequestBodies and the request from HttpRequestFactory, and runs it through the
 * inherited execute. A successful reply is parsed with parseJsonBody and passed to checkHeader.
 * The three token calls that return data then convert the nested contact object through
 * parseContact. Besides the urls instance fixed at construction, the class keeps no state between
 * calls.
 */
package com.cynovio.android.push.api.notificationhub;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.BasePushApi;
import com.cynovio.android.push.api.PushTokenInfo;
import com.cynovio.android.util.Json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the token and event endpoints. Each call builds a URL and a JSON body and sends them
 * through execute. A non-successful response becomes PushApiException code -4, and a contact that
 * cannot be parsed becomes code -5.
 */
public class NotificationHubApi extends BasePushApi {

    private static final String TAG = "NotificationHubApi";

    /**
     * Set once from the ServiceZone, so one instance always addresses the hosts of a single zone;
     * a different zone needs a new instance.
     */
    @NonNull
    private final NotificationHubUrls urls;

    public NotificationHubApi(@NonNull ServiceZone serviceZone) {
        this.urls = new NotificationHubUrls(serviceZone);
    }

    /**
     * Builds a PushTokenInfo from a "contact" response object. userId comes from the caller, not from the
     * response. Every field except the two agreement flags and the two agreement date-times is
     * required; a missing one throws JSONException, which the callers map to -5.
     */
    @VisibleForTesting
    @NonNull
    static PushTokenInfo parseContact(@NonNull JSONObject contactObject, @NonNull String userId) throws JSONException {
        // These first six reads are required: a missing key throws JSONException before the ad
        // flags are examined.
        String contactType = contactObject.getString("contactType");
        String token = contactObject.getString("token");
        String countryCode = contactObject.getString("countryCode");
        String language = contactObject.getString("languageCode");
        String tz = contactObject.getString("timezoneId");
        boolean notificationAgreement = contactObject.getBoolean("notificationAgreement");

        // Only the exact code "ko" counts as Korean; "KO" or "ko-KR" get the non-Korean default.
        boolean isKr = language.equals("ko");

        // Ad agreements default to true unless the language is Korean
        boolean adAgreement = false;
        boolean nightAdAgreement = false;
        if (!isKr) {
            adAgreement = true;
            nightAdAgreement = true;
        }

        // An explicit value in the response overrides the language default. For example, language
        // "ko" with adAgreement true gives true, and language "en" with no adAgreement key also
        // gives true, from the default. A present but non-boolean value throws JSONException.
        if (contactObject.has("adAgreement")) {
            adAgreement = contactObject.getBoolean("adAgreement");
        }

        if (contactObject.has("nightAdAgreement")) {
            nightAdAgreement = contactObject.getBoolean("nightAdAgreement");
        }

        String deviceId = contactObject.getString("deviceId");
        String updatedDateTime = contactObject.getString("updatedDateTime");
        // These two date-times are optional: an absent key yields null rather than an exception.
        String adAgreementDateTime = contactObject.optString("adAgreementDateTime", null);
        String nightAdAgreementDateTime = contactObject.optString("nightAdAgreementDateTime", null);
        String activatedDateTime = contactObject.getString("activatedDateTime");

        // toPushType throws IllegalArgumentException for an unrecognised contactType. The callers
        // catch only JSONException, so that error reaches their caller as is, not as code -5.
        return new PushTokenInfo(
                toPushType(contactType),
                token,
                userId,
                countryCode,
                language,
                tz,
                notificationAgreement,
                adAgreement,
                nightAdAgreement,
                deviceId,
                updatedDateTime,
                adAgreementDateTime,
                nightAdAgreementDateTime,
                activatedDateTime
        );
    }

    /**
     * Maps the SDK push type to the server contact type, for example "FCM" to "TOKEN_FCM". Any
     * other value, including lowercase "fcm", throws IllegalArgumentException, so the public
     * methods fail before building a URL or body.
     */
    @NonNull
    private static String toContactType(@NonNull String pushType) {
        switch (pushType) {
            case "FCM":
                return "TOKEN_FCM";

            case "ADM":
                return "TOKEN_ADM";

            default:
                throw new IllegalArgumentException("Unknown pushType: " + pushType);
        }
    }

    /**
     * Reverse of toContactType, applied to the contactType found in server responses.
     */
    @NonNull
    private static String toPushType(@NonNull String contactType) {
        switch (contactType) {
            case "TOKEN_FCM":
                return "FCM";

            case "TOKEN_ADM":
                return "ADM";

            default:
                throw new IllegalArgumentException("Unknown contactType: " + contactType);
        }
    }

    /**
     * Maps the SDK event type to the status path segment. "RECEIVED" becomes "DELIVERED" and
     * "OPENED" stays "OPENED"; any other value throws IllegalArgumentException before a request is
     * made.
     */
    @NonNull
    private static String toEventStatus(@NonNull String eventType) {
        switch (eventType) {
            case "RECEIVED":
                return "DELIVERED";

            case "OPENED":
                return "OPENED";

            default:
                throw new IllegalArgumentException("Unknown eventType: " + eventType);
        }
    }

    /**
     * Registers a token for userId with a POST of the full contact body. It returns the contact as
     * the server sends it back, so the flags and dates in the result come from the response, not
     * from these arguments.
     */
    @NonNull
    public PushTokenInfo register(@NonNull String appKey,
                           @NonNull String pushType,
                           @NonNull String token,
                           @NonNull String userId,
                           boolean notificationAgreement,
                           boolean adAgreement,
                           boolean nightAdAgreement,
                           @NonNull String timezoneId,
                           @NonNull String countryCode,
                           @NonNull String language,
                           @NonNull String deviceId) throws PushApiException {
        // Converted first, so an unsupported pushType fails before any URL, body or log line is
        // produced.
        String contactType = toContactType(pushType);

        ///////////////////////////////////////////////////////////////////
        // Make HTTP request
        ///////////////////////////////////////////////////////////////////
        String url = urls.getRegisterUrl(userId);
        // Body creation can itself throw PushApiException -5, still before any network use.
        String requestBody = RequestBodies.createRegisterBody(contactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, language, deviceId);
        PushLog.d(TAG, "registerToken,url=" + url);

        // The pretty-printed copy is used only for the debug log. A JSONException here is dropped,
        // so logging cannot stop the request.
        try {
            PushLog.d(TAG, "registerToken,request=" + new Json(requestBody).toJsonPrettyString());
        } catch (JSONException e) {
            // no-op
        }

        HttpRequest request = HttpRequestFactory.post(url, appKey, requestBody);
        // Exceptions from execute are not caught here and reach the caller unchanged. Only a
        // returned response is examined below.
        HttpResponse httpResponse = execute(request);

        ///////////////////////////////////////////////////////////////////
        // Handle response
        ///////////////////////////////////////////////////////////////////
        if (httpResponse.isSuccessful()) {
            String responseBody = httpResponse.getBody();
            PushLog.d(TAG, "registerToken,response=" + responseBody);

            JSONObject responseJsonObject = parseJsonBody(responseBody);
            // The parsed body goes through checkHeader before the contact is read, so a failure raised
            // there skips parsing.
            checkHeader(responseJsonObject);

            try {
                // A missing "contact" object and a missing required field inside it both end in
                // the same -5 error.
                return parseContact(responseJsonObject.getJSONObject("contact"), userId);
            } catch (JSONException e) {
                throw new PushApiException(-5, "Failed to parse token info", e);
            }
        } else {
            // An unsuccessful response is never parsed; it is formatted into the message of a -4
            // error.
            throw new PushApiException(-4, formatResponse(httpResponse));
        }
    }

    /**
     * Replaces prevToken with token for userId. The old token goes into the URL path and the new
     * one into the body's contact field, and the request is sent with PUT.
     */
    @NonNull
    public PushTokenInfo updateToken(@NonNull String appKey,
                              @NonNull String pushType,
                              @NonNull String token,
                              @NonNull String prevToken,
                              @NonNull String userId,
                              boolean notificationAgreement,
                              boolean adAgreement,
                              boolean nightAdAgreement,
                              @NonNull String timezoneId,
                              @NonNull String countryCode,
                              @NonNull String language,
                              @NonNull String deviceId) throws PushApiException {
        String contactType = toContactType(pushType);

        ///////////////////////////////////////////////////////////////////
        // Make HTTP request
        ///////////////////////////////////////////////////////////////////
        String url = urls.getUpdateUrl(userId, prevToken);
        String requestBody = RequestBodies.createUpdateBody(contactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, language, deviceId);

        PushLog.d(TAG, "updateToken,url=" + url);

        try {
            PushLog.d(TAG, "updateToken,request=" + new Json(requestBody).toJsonPrettyString());
        } catch (JSONException e) {
            // no-op
        }

        HttpRequest request = HttpRequestFactory.put(url, appKey, requestBody);
        HttpResponse httpResponse = execute(request);

        ///////////////////////////////////////////////////////////////////
        // Handle response
        ///////////////////////////////////////////////////////////////////
        if (httpResponse.isSuccessful()) {
            String responseBody = httpResponse.getBody();
            PushLog.d(TAG, "updateToken,response=" + responseBody);

            JSONObject responseJsonObject = parseJsonBody(responseBody);
            // The response goes through the same checkHeader-then-parseContact sequence as in
            // register.
            checkHeader(responseJsonObject);

            try {
                return parseContact(responseJsonObject.getJSONObject("contact"), userId);
            } catch (JSONException e) {
                throw new PushApiException(-5, "Failed to parse token info", e);
            }
        } else {
            throw new PushApiException(-4, formatResponse(httpResponse));
        }
    }

    @NonNull
    public PushTokenInfo fetchTokenDetails(@NonNull String appKey,
                                    @NonNull String pushType,
                                    @NonNull String userId,
                                    @NonNull String token) throws PushApiException {
        // Reads the stored contact for one token using a bodiless GET. The contact type travels as
        // a query parameter next to the token in the path.
        String contactType = toContactType(pushType);

        ///////////////////////////////////////////////////////////////////
        // Make HTTP request
        ///////////////////////////////////////////////////////////////////
        String url = urls.getTokenDetailUrl(contactType, userId, token);

        PushLog.d(TAG, "fetchTokenDetails,url=" + url);

        HttpRequest request = HttpRequestFactory.get(url, appKey);
        // Nothing here retries. A single execute result decides success or failure.
        HttpResponse httpResponse = execute(request);

        ///////////////////////////////////////////////////////////////////
        // Handle response
        ///////////////////////////////////////////////////////////////////
        if (httpResponse.isSuccessful()) {
            String responseBody = httpResponse.getBody();
            PushLog.d(TAG, "fetchTokenDetails,response=" + responseBody);

            JSONObject responseJsonObject = parseJsonBody(responseBody);
            checkHeader(responseJsonObject);

            try {
                return parseContact(responseJsonObject.getJSONObject("contact"), userId);
            } catch (JSONException e) {
                throw new PushApiException(-5, "Failed to parse token info", e);
            }
        } else {
            throw new PushApiException(-4, formatResponse(httpResponse));
        }
    }

    /**
     * Deletes a token by contact type and token alone, sending no userId. Nothing is returned, so
     * completing normally means the response was successful and checkHeader accepted its body.
     */
    public void deleteToken(@NonNull String appKey,
                            @NonNull String pushType,
                            @NonNull String token) throws PushApiException {
        String contactType = toContactType(pushType);

        ///////////////////////////////////////////////////////////////////
        // Make HTTP request
        ///////////////////////////////////////////////////////////////////
        String url = urls.getDeleteUrl(contactType, token);

        PushLog.d(TAG, "deleteToken,url=" + url);

        HttpRequest request = HttpRequestFactory.delete(url, appKey);
        HttpResponse httpResponse = execute(request);

        ///////////////////////////////////////////////////////////////////
        // Handle response
        ///////////////////////////////////////////////////////////////////
        if (httpResponse.isSuccessful()) {
            String responseBody = httpResponse.getBody();
            PushLog.d(TAG, "deleteToken,response=" + responseBody);

            // The body is parsed only so checkHeader can inspect it; no data is read from it.
            JSONObject jsonObject = parseJsonBody(responseBody);
            checkHeader(jsonObject);
        } else {
            throw new PushApiException(-4, formatResponse(httpResponse));
        }
    }

    /**
     * Reports one delivery status. eventType picks the status segment, the event's ids build the
     * path on the event host, and the event's contact fields plus eventDateTime form the POST
     * body.
     */
    public void sendEvent(@NonNull String eventType,
                          @NonNull String eventDateTime,
                          @NonNull ContactDeliveryEvent event) throws PushApiException {
        String status = toEventStatus(eventType);

        String url = urls.getEventUrl(
                event.getMessageId(),
                event.getRecipientIndex(),
                event.getContactIndex(),
                status);

        // A null or empty idempotency key is left out of the body by buildEventBody.
        String requestBody = RequestBodies.buildEventBody(
                event.getContactType(),
                event.getContact(),
                event.getMessagePurpose(),
                event.getIdempotencyKey(),
                eventDateTime);

        PushLog.d(TAG, "sendEvent,url=" + url);
        try {
            PushLog.d(TAG, "sendEvent,request=" + new Json(requestBody).toJsonPrettyString());
        } catch (JSONException e) {
            // no-op
        }

        // Unlike the token calls, the app key comes from the event itself rather than from a
        // parameter.
        HttpRequest request = HttpRequestFactory.post(url, event.getAppKey(), requestBody);
        HttpResponse httpResponse = execute(request);

        ///////////////////////////////////////////////////////////////////
        // Handle response
        ///////////////////////////////////////////////////////////////////
        if (httpResponse.isSuccessful()) {
            String responseBody = httpResponse.getBody();
            PushLog.d(TAG, "sendEvent,response=" + responseBody);

            // As in deleteToken, nothing is returned; the parsed body is only passed to
            // checkHeader.
            JSONObject jsonObject = parseJsonBody(responseBody);
            checkHeader(jsonObject);
        } else {
            throw new PushApiException(-4, formatResponse(httpResponse));
        }
    }
}
