/*
 * Builds the POST request that queries a user's consumable purchase receipts. The constructor
 * forwards the caller's headers to MobillRequestPost, builds a fixed endpoint path and serializes
 * the body once from the store code and params. getUrl and getBody only return those stored
 * values.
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
 * 소비성 상품 전자 영수증 조회 요청을 생성합니다.
 */
class QueryConsumablePurchasesRequest extends MobillRequestPost {

    private static final String API_VERSION = "v3.0";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    QueryConsumablePurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull QueryConsumablePurchasesParams params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        final Uri uri = buildConsumablePurchasesUri(baseUrl);
        final String spec = uri.toString();
        this.url = new URL(spec);

        this.body = buildBody(storeCode, params);
    }

    private static Uri buildConsumablePurchasesUri(@NonNull URL baseUrl) {
        return Uri.parse(baseUrl.toString())
                  .buildUpon()
                  .appendPath("inapp")
                  .appendPath(API_VERSION)
                  .appendPath("purchases")
                  .appendPath("consumable")
                  .build();
    }

    @NonNull
    private static String buildBody(@NonNull String storeCode, @NonNull QueryConsumablePurchasesParams params) throws JSONException {
        JSONObject body = new JSONObject();

        // 마켓 구분자 설정
        if (!params.isQueryAllStores()) {
            JSONArray marketIds = new JSONArray();
            marketIds.put(storeCode);
            body.putOpt("marketIds", marketIds);
        }

        // putOpt drops userId when getUserId returns null.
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
