/*
 * Builds the POST request that reserves an external purchase. The constructor derives the endpoint
 * URL from a base URL and a store code, and serializes the reservation parameters to a JSON body.
 * Both are fixed at construction and read back through getUrl and getBody. The app key and the
 * parameters' headers go to the MobillRequestPost superclass.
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

class ExternalReservationRequest extends MobillRequestPost {
    private static final String API_VERSION = "v2.1";
    private static final String USER_CHANNEL = "GF";

    private static final String RESERVE_PATH = "reserve";
    private static final String EXTERNAL_PATH = "external";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    ExternalReservationRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @NonNull String storeCode,
            @NonNull ReservationParams params)
            throws MalformedURLException, JSONException {

        super(appKey, params.getHeaders());

        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon();
        Uri uri = builder.appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath(RESERVE_PATH)
                .appendPath(storeCode)
                .appendPath(EXTERNAL_PATH)
                .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull ReservationParams params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips any field whose value is null, so a missing parameter is left out of the
        // body rather than sent as JSON null.
        jsonObject.putOpt("userChannel", USER_CHANNEL);
        jsonObject.putOpt("userKey", params.getUserId());
        jsonObject.putOpt("price", params.getPrice());
        jsonObject.putOpt("currency", params.getPriceCurrencyCode());
        jsonObject.putOpt("productId", params.getProductId());
        jsonObject.putOpt("location", params.getCountryCode());
        jsonObject.putOpt("developerPayload", params.getDeveloperPayload());

        // Extras are written after the fixed fields, so an extra with the same key as a fixed
        // field, such as price, replaces that field's value.
        Map<String, Object> extras = params.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                jsonObject.put(key, value);
            }
        }

        return jsonObject.toString();
    }

    @NonNull
    public URL getUrl() {
        return url;
    }

    @Nullable
    public String getBody() {
        return body;
    }
}
