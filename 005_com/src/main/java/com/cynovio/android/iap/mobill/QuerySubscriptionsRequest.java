/*
 * Builds the POST request that queries a user's subscription receipts. The constructor builds a
 * fixed endpoint path and serializes a body from the store code and QuerySubscriptionsParams once.
 * getUrl and getBody only return those stored values.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구독 상품 전자 영수증 조회 요청을 생성합니다.
 */
class QuerySubscriptionsRequest extends MobillRequestPost {

    private static final String API_VERSION = "v3.0";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    QuerySubscriptionsRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull QuerySubscriptionsParams params) throws MalformedURLException, JSONException {
        // Headers are null here, unlike QueryConsumablePurchasesRequest, which forwards
        // params.getHeaders.
        super(appKey, null);

        final Uri uri =
            Uri.parse(baseUrl.toString())
               .buildUpon()
               .appendPath("inapp")
               .appendPath(API_VERSION)
               .appendPath("purchases")
               .appendPath("subscriptions")
               .build();

        final String spec = uri.toString();
        this.url = new URL(spec);

        this.body = buildBody(storeCode, params);
    }

    @NonNull
    private static String buildBody(@NonNull String storeCode, @NonNull QuerySubscriptionsParams params) throws JSONException {
        JSONObject body = new JSONObject();

        // 마켓 구분자 설정
        if (!params.isIncludeAllStores()) {
            JSONArray marketIds = new JSONArray();
            marketIds.put(storeCode);
            body.putOpt("marketIds", marketIds);
        }

        // 비활성 구독 포함 여부
        if (params.isIncludeAllStatus()) {
            body.putOpt("isIncludeInactive", Boolean.TRUE);
        }

        // The user ID is added last, and its key position has no effect on the JSON object.
        body.putOpt("userId", params.getUserId());

        return body.toString();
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
