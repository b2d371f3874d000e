/*
 * Builds the POST request that verifies a purchase made against an earlier reservation. The URL
 * carries storeCode and ends in verify. The body names the reservation by purchaseNo and nests the
 * store's receipt data under market. Caller headers go to MobillRequestPost, and URL and body are
 * fixed in the constructor.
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

    private static final String API_VERSION = "v3.0";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    ReservedVerificationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull ReservedVerificationParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        final Uri uri = buildVerifyUri(baseUrl, storeCode);
        final String spec = uri.toString();
        this.url = new URL(spec);

        this.body = buildBody(params);
    }

    private static Uri buildVerifyUri(@NonNull URL baseUrl, @NonNull String storeCode) {
        return Uri.parse(baseUrl.toString())
                  .buildUpon()
                  .appendPath("purchase")
                  .appendPath(API_VERSION)
                  .appendPath("markets")
                  .appendPath(storeCode)
                  .appendPath("verify")
                  .build();
    }

    @NonNull
    private static String buildBody(@NonNull ReservedVerificationParams params) throws JSONException {
        // getPurchaseData is sent as receipt and getPurchaseSignature as signature. Null fields
        // are skipped, but the market object itself is still added even if it ends up empty.
        final JSONObject marketBody =
            new JSONObject().putOpt("productId", params.getProductId())
                            .putOpt("receipt", params.getPurchaseData())
                            .putOpt("signature", params.getPurchaseSignature());
        // Unlike UnreservedVerificationRequest, no user, price or location fields are sent,
        // because the reservation is identified only by purchaseNo from getPaymentSequence.
        final JSONObject bodyJson =
            new JSONObject().putOpt("purchaseNo", params.getPaymentSequence())
                            .putOpt("market", marketBody);

        // Extras
        final Map<String, Object> extras = params.getExtras();
        // Extras are written over the fixed fields, so an extra named "purchaseNo" or "market"
        // replaces the value built above. A null value removes the key.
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
