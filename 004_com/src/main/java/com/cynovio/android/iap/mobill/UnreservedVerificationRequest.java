/*
 * Builds the POST request that verifies a purchase with no prior reservation. The path ends in the
 * singular payment/{storeCode}, not the payments segment the query requests use. With no payment
 * sequence to refer to, the body itself carries the product, price, currency, user, country,
 * receipt and signature, followed by the caller's extras. URL and body are built once in the
 * constructor.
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

class UnreservedVerificationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL requestUrl;
    private final String requestBody;

    UnreservedVerificationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull UnreservedVerificationParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri apiUri = buildUri(baseUrl, storeCode);
        this.requestUrl = new URL(apiUri.toString());
        this.requestBody = buildBody(params);
    }

    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String storeCode) {
        // Gives base/sdk/v2.1/payment/{storeCode}, e.g. store code "X" ends the path in
        // /payment/X.
        return Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(UnreservedVerificationRequest.API_VERSION)
                .appendPath("payment")
                .appendPath(storeCode)
                .build();
    }

    @NonNull
    private static String buildBody(@NonNull UnreservedVerificationParams params) throws JSONException {
        // Chained putOpt calls skip null values, so any missing parameter is simply absent from
        // the body.
        JSONObject json = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", params.getProductId())
                .putOpt("price", params.getPrice())
                .putOpt("currency", params.getPriceCurrencyCode())
                .putOpt("userKey", params.getUserId())
                .putOpt("location", params.getCountryCode())
                .putOpt("receipt", params.getPurchaseData())
                .putOpt("signature", params.getPurchaseSignature());

        // Extras are written last with put and win over the fixed fields of the same name; a null
        // extra value removes that key, and a non-finite number throws JSONException.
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
