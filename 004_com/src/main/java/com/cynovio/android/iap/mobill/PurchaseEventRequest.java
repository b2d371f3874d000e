/*
 * Builds the POST request that writes a purchase event log. The constructor works out
 * <base>/sdk/v2.0/paymentLogs/write from the SDK URL and turns PurchaseEventParams into a JSON
 * body, and getUrl and getBody return the stored results. The headers from the params go to
 * MobillRequestPost along with the app key.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase event request.
 */
public final class PurchaseEventRequest extends MobillRequestPost {
    /**
     * Evaluates to "v2.0" and is used as a single path segment.
     */
    private static final String API_VERSION = "v" + 2 + "." + 0;

    @NonNull
    private final URL url;
    @Nullable
    private final String body;

    PurchaseEventRequest(@NonNull URL sdkUrl, @NonNull String appKey, @NonNull PurchaseEventParams params)
            throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri uri = Uri.parse(sdkUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("paymentLogs")
                .appendPath("write")
                .build();

        // MalformedURLException can be thrown here, before the body is built.
        url = new URL(uri.toString());
        body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull PurchaseEventParams reserveParams) throws JSONException {
        JSONObject jsonBody = new JSONObject();

        // putOpt skips nulls, so status, payload and receipt are left out when unset. The store
        // code is sent under the key marketId.
        jsonBody.putOpt("marketId", reserveParams.getStoreCode());
        jsonBody.putOpt("category", reserveParams.getCategory());
        jsonBody.putOpt("status", reserveParams.getStatus());
        jsonBody.putOpt("paymentSeq", reserveParams.getPaymentSeq());
        jsonBody.putOpt("stepCode", reserveParams.getStepCode());
        jsonBody.putOpt("message", reserveParams.getMessage());
        jsonBody.putOpt("payload", reserveParams.getPayload());
        jsonBody.putOpt("receipt", reserveParams.getReceipt());
        // The long is boxed, so it is always present in the body; it is sent under the key
        // occuredYmdt, spelled as written.
        jsonBody.putOpt("occuredYmdt", reserveParams.getOccurredTime());

        return jsonBody.toString();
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
