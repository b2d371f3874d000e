/*
 * Builds the POST request that changes a purchase's status. The constructor works out the endpoint
 * from the SDK base URL and turns the params into a JSON body once, and getUrl and getBody return
 * those stored values. The app key and the params' headers go to MobillRequestPost.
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
 * This request requests to change the purchase status.
 */
class ChangeStatusRequest extends MobillRequestPost {
    /**
     * Evaluates to "v2.1" and is used as a single path segment.
     */
    private static final String API_VERSION = "v" + 2 + "." + 1;

    private final URL url;
    private final String body;

    ChangeStatusRequest(@NonNull URL sdkUrl, @NonNull String appKey, @NonNull ChangeStatusParams params)
            throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        // Adds sdk, v2.1, payments and change as path segments after any path the base URL already
        // has, giving <base>/sdk/v2.1/payments/change.
        Uri uri = Uri.parse(sdkUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payments")
                .appendPath("change")
                .build();

        // MalformedURLException can be thrown here, before the body is built.
        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull ChangeStatusParams params) throws JSONException {
        JSONObject jsonBody = new JSONObject();

        // putOpt skips null values, so a null access token or status is left out of the body.
        jsonBody.putOpt("accessToken", params.getAccessToken());
        jsonBody.putOpt("status", params.getPurchaseStatus());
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
