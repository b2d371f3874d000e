/*
 * Builds the POST request for a user's subscription status. Unlike the purchase queries it takes
 * no store code: the path is fixed to base/sdk/v2.1/payments/userSubscriptions and the body
 * carries only the user channel, user key and whether expired subscriptions are included, all
 * built once in the constructor.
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
 * 구독 상태 조회 요청
 */
class QuerySubscriptionsStatusRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL requestUrl;
    private final String requestBody;

    QuerySubscriptionsStatusRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull QuerySubscriptionsStatusParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri.Builder uriBuilder = Uri.parse(baseUrl.toString()).buildUpon();
        Uri apiUri = uriBuilder.appendPath("sdk").appendPath(QuerySubscriptionsStatusRequest.API_VERSION)
                .appendPath("payments").appendPath("userSubscriptions").build();
        this.requestUrl = new URL(apiUri.toString());
        this.requestBody = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull QuerySubscriptionsStatusParams params) throws JSONException {
        // putOpt skips null values, so a null user id leaves userKey out of the body rather than
        // sending JSON null.
        JSONObject json = new JSONObject();
        json.putOpt("userChannel", "GF");
        json.putOpt("userKey", params.getUserId());
        json.putOpt("includeExpired", params.isIncludeExpiredSubscriptions());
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
