/*
 * Builds the POST request that verifies a purchase for which no reservation was made. The URL
 * carries storeCode and ends in register. Because no reservation holds the purchase details, the
 * body carries the user, price, currency and location alongside the nested market receipt. Caller
 * headers go to MobillRequestPost, and URL and body are fixed in the constructor.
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
 * 미리 결제 예약하지 않은 구매 건에 대한 검증 요청을 생성합니다.
 */
class UnreservedVerificationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v3.0";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    UnreservedVerificationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull UnreservedVerificationParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        final Uri uri = buildRegisterUri(baseUrl, storeCode);
        final String spec = uri.toString();
        this.url = new URL(spec);

        this.body = buildBody(params);
    }

    private static Uri buildRegisterUri(@NonNull URL baseUrl, @NonNull String storeCode) {
        return Uri.parse(baseUrl.toString())
                  .buildUpon()
                  .appendPath("purchase")
                  .appendPath(API_VERSION)
                  .appendPath("markets")
                  .appendPath(storeCode)
                  .appendPath("register")
                  .build();
    }

    @NonNull
    private static String buildBody(@NonNull UnreservedVerificationParams params) throws JSONException {
        // This is the same market object as in ReservedVerificationRequest: productId, receipt
        // from getPurchaseData and signature from getPurchaseSignature, with null fields skipped.
        final JSONObject marketBody =
            new JSONObject().putOpt("productId", params.getProductId())
                            .putOpt("receipt", params.getPurchaseData())
                            .putOpt("signature", params.getPurchaseSignature());
        // The top-level keys match ReservationRequest's names (currency from getPriceCurrencyCode,
        // location from getCountryCode), but here the product ID travels only inside market.
        final JSONObject bodyJson =
            new JSONObject().putOpt("userId", params.getUserId())
                            .putOpt("price", params.getPrice())
                            .putOpt("currency", params.getPriceCurrencyCode())
                            .putOpt("location", params.getCountryCode())
                            .putOpt("market", marketBody);

        // Extras
        final Map<String, Object> extras = params.getExtras();

        // The isEmpty check only skips an empty loop, so the body is the same with or without it.
        // A matching key in extras overwrites the fixed field, and a null value removes it.
        if (extras != null && !extras.isEmpty()) {
            for (final String key : extras.keySet()) {
                final Object value = extras.get(key);
                bodyJson.put(key, value);
            }
        }
        // Serialized once here, so later changes to params or extras do not reach the stored body.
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
