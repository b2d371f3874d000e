/*
 * Builds the POST request that lists a user's active purchases. The constructor appends a fixed
 * path to the base URL and serializes the JSON body once, so getUrl and getBody return stored
 * values and later changes to params have no effect on them.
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
 * 활성화된 구매 목록 조회 요청
 */
class QueryActivatedPurchasesRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL requestUrl;
    private final String requestBody;

    QueryActivatedPurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String marketCode, @NonNull QueryActivatedPurchasesParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri.Builder uriBuilder = Uri.parse(baseUrl.toString()).buildUpon();
        // For a base ending in /api this yields /api/sdk/v2.1/payments/activePurchaseList;
        // appendPath encodes each segment.
        Uri apiUri = uriBuilder.appendPath("sdk").appendPath(QueryActivatedPurchasesRequest.API_VERSION)
                .appendPath("payments").appendPath("activePurchaseList").build();
        this.requestUrl = new URL(apiUri.toString());
        this.requestBody = buildBody(marketCode, params);
    }

    @NonNull
    private static String buildBody(@NonNull String marketCode, @NonNull QueryActivatedPurchasesParams params) throws JSONException {
        JSONObject json = new JSONObject();
        // With isQueryAllStores true, marketId is left out so the query is not limited to
        // marketCode; putOpt also skips null values, so a null user id drops userKey.
        if (!params.isQueryAllStores()) {
            json.putOpt("marketId", marketCode);
        }

        json.putOpt("userChannel", "GF");
        json.putOpt("userKey", params.getUserId());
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
