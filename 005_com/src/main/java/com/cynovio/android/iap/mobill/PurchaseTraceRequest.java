/*
 * Builds a POST request that sends one purchase trace log. The constructor turns the base URL into
 * a fixed endpoint and serializes the PurchaseEventParams into a JSON body once. getUrl and
 * getBody then only return those stored values, and no extra headers are given to
 * MobillRequestPost.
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
 * 결제 로그 전송 요청 객체를 생성합니다.
 */
class PurchaseTraceRequest extends MobillRequestPost {

    private static final String API_VERSION = "v3.0";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    PurchaseTraceRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull PurchaseEventParams params) throws MalformedURLException, JSONException {
        // Headers are null here, unlike the verification and reservation requests, which forward
        // params.getHeaders.
        super(appKey, null);

        final String spec =
            Uri.parse(baseUrl.toString())
               .buildUpon()
               .appendPath("inapp")
               .appendPath(API_VERSION)
               .appendPath("purchase-trace")
               .appendPath("logs")
               .appendPath("write")
               .build()
               .toString();

        this.url = new URL(spec);
        this.body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull PurchaseEventParams params) throws JSONException {
        // putOpt skips a key whose value is null, so absent event fields are left out of the body
        // rather than sent as JSON null. Several wire names differ from the getters: getStoreCode
        // is sent as marketId, getPaymentSeq as purchaseNo and getOccurredTime as
        // occurredTimeMillis.
        return new JSONObject().putOpt("category", params.getCategory())
                               .putOpt("status", params.getStatus())
                               .putOpt("marketId", params.getStoreCode())
                               .putOpt("purchaseNo", params.getPaymentSeq())
                               .putOpt("stepCode", params.getStepCode())
                               .putOpt("message", params.getMessage())
                               .putOpt("payload", params.getPayload())
                               .putOpt("receipt", params.getReceipt())
                               .putOpt("occurredTimeMillis", params.getOccurredTime())
                               .toString();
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
