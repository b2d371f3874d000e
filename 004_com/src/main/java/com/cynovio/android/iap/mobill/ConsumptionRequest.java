/*
 * Builds the POST request that consumes a purchase. The constructor works out
 * <base>/v1/service/consume and a JSON body holding the payment sequence and access token once,
 * and getUrl and getBody return those stored values.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumptionRequest extends MobillRequestPost {
    /**
     * Evaluates to "v1". Unlike the other requests here, this path has no leading sdk segment.
     */
    private static final String API_VERSION = "v" + 1;

    private final URL url;
    private final String body;

    ConsumptionRequest(@NonNull URL sdkUrl, @NonNull String appKey, @NonNull ConsumptionParams params)
            throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri uri = Uri.parse(sdkUrl.toString())
                .buildUpon()
                .appendPath(API_VERSION)
                .appendPath("service")
                .appendPath("consume")
                .build();

        // MalformedURLException can be thrown here, before the body is built.
        url = new URL(uri.toString());
        body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull ConsumptionParams params) throws JSONException {
        JSONObject jsonBody = new JSONObject();

        // putOpt drops nulls, so a missing payment sequence or token leaves that key out of the
        // body.
        jsonBody.putOpt("paymentSeq", params.getPaymentSequence());
        jsonBody.putOpt("accessToken", params.getAccessToken());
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
