/*
 * Builds the POST request that registers a payment reservation for one market. The storeCode goes
 * into the URL path, and the body is made from the reservation params followed by any caller
 * extras. The constructor forwards params.getHeaders to MobillRequestPost and fixes both URL and
 * body, so getUrl and getBody only return them.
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
 * 결제 예약 등록 요청을 생성합니다.
 */
class ReservationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v3.0";

    private static final String INITIATE_PATH = "initiate";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    ReservationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull ReservationParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        final Uri uri =
            Uri.parse(baseUrl.toString())
               .buildUpon()
               .appendPath("purchase")
               .appendPath(API_VERSION)
               .appendPath("markets")
               .appendPath(storeCode)
               .appendPath(INITIATE_PATH)
               .build();

        final String spec = uri.toString();
        this.url = new URL(spec);

        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull ReservationParams params) throws JSONException {
        // Wire names differ from getters: getPriceCurrencyCode goes out as currency,
        // getCountryCode as location and getProductId as marketProductId. Null values are skipped
        // by putOpt.
        final JSONObject bodyJson =
            new JSONObject().putOpt("userId", params.getUserId())
                            .putOpt("price", params.getPrice())
                            .putOpt("currency", params.getPriceCurrencyCode())
                            .putOpt("location", params.getCountryCode())
                            .putOpt("marketProductId", params.getProductId())
                            .putOpt("developerPayload", params.getDeveloperPayload());

        // Extras are copied after the fixed fields with put, so an extra key such as "price"
        // replaces the value set above. With Android's JSONObject, a null value removes that key
        // and a null key makes put throw JSONException out of the constructor.
        final Map<String, Object> extras = params.getExtras();

        if (extras != null) {
            for (final String key : extras.keySet()) {
                final Object value = extras.get(key);
                bodyJson.put(key, value);
            }
        }
        return bodyJson.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }
}
