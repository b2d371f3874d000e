/*
 * Builds the POST request that lists a user's consumable purchases. The URL and JSON body are
 * built once in the constructor and handed back unchanged by getUrl and getBody, so the body the
 * signer appends to the URL is the same one that is sent.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 소비성 구매 목록 조회 요청
 */
class QueryConsumablePurchasesRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL requestUrl;
    private final String requestBody;

    QueryConsumablePurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull QueryConsumablePurchasesParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri.Builder uriBuilder = Uri.parse(baseUrl.toString()).buildUpon();
        // The endpoint segment is "consumable2", e.g. base/sdk/v2.1/payments/consumable2.
        Uri apiUri = uriBuilder.appendPath("sdk").appendPath(QueryConsumablePurchasesRequest.API_VERSION)
                .appendPath("payments").appendPath("consumable2").build();
        this.requestUrl = new URL(apiUri.toString());
        this.requestBody = buildBody(storeCode, params);
    }

    @NonNull
    private static String buildBody(@NonNull String storeCode, @NonNull QueryConsumablePurchasesParams params) throws JSONException {
        JSONObject json = new JSONObject();
        if (!params.isQueryAllStores()) {
            // The store is sent as a one-element array, e.g. storeCode "X" gives
            // "marketIds":["X"], unlike the single marketId string in the active-purchases body;
            // it is omitted when all stores are queried.
            json.putOpt("marketIds", new JSONArray(Collections.singletonList(storeCode)));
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
