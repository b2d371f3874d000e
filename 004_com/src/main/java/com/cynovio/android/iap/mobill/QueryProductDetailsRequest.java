/*
 * Builds the GET request for a store's product details; all parameters go into the URL and there
 * is no body, so the GET overload of MobillSigner.signRequest signs the URL alone.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 상품 정보 조회 요청
 */
class QueryProductDetailsRequest extends MobillGetRequest {

    private static final String API_VERSION = "v2.1";

    private final URL requestUrl;

    QueryProductDetailsRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull QueryProductDetailsParams params) throws MalformedURLException {
        super(appKey, params.getHeaders());
        Uri.Builder uriBuilder = Uri.parse(baseUrl.toString()).buildUpon();
        // target is "USE" when isActivated is true and "ALL" otherwise, e.g.
        // base/sdk/v2.1/products/{storeCode}?target=USE.
        Uri apiUri = uriBuilder.appendPath("sdk").appendPath(QueryProductDetailsRequest.API_VERSION)
                .appendPath("products").appendPath(storeCode).appendQueryParameter("target",
                        params.isActivated() ? "USE" : "ALL").build();
        this.requestUrl = new URL(apiUri.toString());
    }

    @NonNull
    @Override
    public URL getUrl() {
        return requestUrl;
    }
}
