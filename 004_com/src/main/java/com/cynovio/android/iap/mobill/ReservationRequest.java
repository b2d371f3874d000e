/*
 * Builds the POST request that reserves a purchase before payment. The constructor puts the store
 * code in the path and serializes the user, price, currency, product, country and developer
 * payload into a JSON body, then merges the caller's extras. Both URL and body are fixed at
 * construction and returned by getUrl and getBody.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 예약 요청 정보
 */
class ReservationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";
    private static final String USER_CHANNEL = "GF";
    private static final String RESERVE_PATH = "reserve";

    @NonNull private final URL requestUrl;
    @NonNull private final String requestBody;

    ReservationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull ReservationParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri.Builder uriBuilder = Uri.parse(baseUrl.toString()).buildUpon();
        // Gives base/sdk/v2.1/reserve/{storeCode}, e.g. store code "X" ends the path in
        // /reserve/X.
        Uri apiUri = uriBuilder.appendPath("sdk").appendPath(ReservationRequest.API_VERSION)
                .appendPath(ReservationRequest.RESERVE_PATH).appendPath(storeCode).build();

        this.requestUrl = new URL(apiUri.toString());
        this.requestBody = ReservationRequest.buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull ReservationParams params) throws JSONException {
        JSONObject json = new JSONObject();
        // Each putOpt skips a null value, so absent parameters are left out of the body instead of
        // sent as null.
        json.putOpt("userChannel", USER_CHANNEL);
        json.putOpt("userKey", params.getUserId());
        json.putOpt("price", params.getPrice());
        json.putOpt("currency", params.getPriceCurrencyCode());
        json.putOpt("productId", params.getProductId());
        json.putOpt("location", params.getCountryCode());
        json.putOpt("developerPayload", params.getDeveloperPayload());

        // Extras are written after the fixed fields with put, so an extra named like a fixed
        // field, e.g. "price", replaces it; put with a null value removes that key, and a
        // non-finite number makes put throw JSONException.
        Map<String, Object> extras = params.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                json.put(key, extras.get(key));
            }
        }

        return json.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return requestUrl;
    }

    @Nullable
    @Override
    public String getBody() {
        return requestBody;
    }
}
