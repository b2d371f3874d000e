/*
 * Builds the POST request that looks up an external purchase by access token. The constructor
 * derives the payments/getByAccessToken endpoint under the base URL and builds a small JSON body,
 * and both are fixed at construction. The app key and the parameters' headers go to the
 * MobillRequestPost superclass.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class QueryExternalPurchaseRequest extends MobillRequestPost {
    private static final String API_VERSION = "v2.1";
    private static final String USER_CHANNEL = "GF";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    QueryExternalPurchaseRequest(
            @NonNull URL url,
            @NonNull String appKey,
            @NonNull QueryExternalPurchaseParams params)
            throws MalformedURLException, JSONException {

        super(appKey, params.getHeaders());

        Uri.Builder urlBuilder = Uri.parse(url.toString()).buildUpon();
        Uri paramUrl = urlBuilder.appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payments")
                .appendPath("getByAccessToken")
                .build();
        this.url = new URL(paramUrl.toString());
        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull QueryExternalPurchaseParams params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // putOpt leaves out any of the three fields whose value is null.
        jsonObject.putOpt("userChannel", USER_CHANNEL);
        jsonObject.putOpt("userKey", params.getUserId());
        jsonObject.putOpt("accessToken", params.getAccessToken());
        return jsonObject.toString();
    }

    @NonNull
    public URL getUrl() {
        return url;
    }

    @NonNull
    public String getBody() {
        return body;
    }
}
