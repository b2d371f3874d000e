/*
 * Builds the POST request that verifies a purchase made against an earlier reservation. The path
 * ends in verify/{storeCode}; the body ties the store receipt and signature to the reservation's
 * payment sequence and product id, then the caller's extras are merged. Unlike the unreserved
 * request, it sends no userKey, price or location.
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

class ReservedVerificationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL requestUrl;
    private final String requestBody;

    ReservedVerificationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull ReservedVerificationParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri apiUri = buildUri(baseUrl, storeCode);
        this.requestUrl = new URL(apiUri.toString());
        this.requestBody = buildBody(params);
    }

    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String storeCode) {
        // Gives base/sdk/v2.1/verify/{storeCode}; appendPath encodes the store code as one path
        // segment.
        return Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(ReservedVerificationRequest.API_VERSION)
                .appendPath("verify")
                .appendPath(storeCode)
                .build();
    }

    @NonNull
    private static String buildBody(@NonNull ReservedVerificationParams params) throws JSONException {
        // putOpt returns the same object, which allows the chain; null values such as a missing
        // signature are left out.
        JSONObject json = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", params.getProductId())
                .putOpt("paymentSeq", params.getPaymentSequence())
                .putOpt("receipt", params.getPurchaseData())
                .putOpt("signature", params.getPurchaseSignature());

        // Extras are applied after the fixed fields, so a key like "receipt" overrides it, and a
        // null extra value removes that key.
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
