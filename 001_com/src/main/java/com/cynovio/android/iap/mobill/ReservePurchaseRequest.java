/*
 * Builds the POST for reserving a MyCard purchase: the endpoint URL and JSON body are computed
 * once in the constructor and returned unchanged by the getters.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ReservePurchaseRequest extends MobillRequestPost {
    private static final String CLIENT_PLATFORM = "ANDROID_SDK";
    private static final String STORE_PATH = "MYCARD";
    private static final String API_VERSION = "v2.1";
    private static final String PATH_RESERVE = "reserve";

    @NonNull
    private final URL url;
    @NonNull
    private final String body;

    ReservePurchaseRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull MyCardMobillReservationParams reservationParams)
            throws MalformedURLException, JSONException {
        // The caller's custom headers from the params travel with this request.
        super(appKey, reservationParams.getHeaders());

        // Appends segments to the base URL, so a base path of /api becomes
        // /api/sdk/v2.1/reserve/MYCARD/external.
        final Uri uri = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath(PATH_RESERVE)
                .appendPath(STORE_PATH)
                .appendPath("external")
                .build();

        this.url = new URL(uri.toString());
        this.body = buildRequestBody(reservationParams);
    }

    @NonNull
    private static String buildRequestBody(@NonNull MyCardMobillReservationParams reservationParams) throws JSONException {
        final JSONObject json = new JSONObject();
        // putOpt skips null values, so a missing developer payload is left out of the body rather
        // than sent as null.
        json.putOpt("productId", reservationParams.getProductId());
        json.putOpt("userKey", reservationParams.getUserId());
        json.putOpt("location", reservationParams.getCountryCode());
        json.putOpt("isTestPurchase", reservationParams.isTestMode());
        json.putOpt("developerPayload", reservationParams.getDeveloperPayload());

        Map<String, String> extras = reservationParams.getExtras();
        if (extras != null) {
            // Extras are written after the standard fields, so an extra named productId or
            // location replaces that field.
            for (String key : extras.keySet()) {
                Object object = extras.get(key);
                json.putOpt(key, object);
            }
        }

        // Written last, so no extra can override the platform tag.
        json.putOpt("clientPlatform", CLIENT_PLATFORM);

        return json.toString();
    }

    @NonNull
    public URL getUrl() {
        return this.url;
    }

    @NonNull
    public String getBody() {
        return body;
    }
}
