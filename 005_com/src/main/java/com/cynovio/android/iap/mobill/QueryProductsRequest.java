/*
 * Builds a GET request for one market's product list. Everything is in the URL's query: marketId
 * carries storeCode, and isAll carries the ActivationConfig flag as "true" or "false".
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

class QueryProductsRequest extends MobillGetRequest {

    private static final String API_VERSION = "v3.0";

    @NonNull
    private final URL url;

    QueryProductsRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull ActivationConfig params) throws MalformedURLException {
        super(appKey, null);

        // Example: storeCode "X" with activated false gives
        // ".../inapp/v3.0/products?marketId=X&isAll=false", and appendQueryParameter encodes both
        // values.
        final Uri uri =
            Uri.parse(baseUrl.toString())
               .buildUpon()
               .appendPath("inapp")
               .appendPath(API_VERSION)
               .appendPath("products")
               .appendQueryParameter("marketId", storeCode)
               .appendQueryParameter("isAll", String.valueOf(params.isActivated()))
               .build();

        final String spec = uri.toString();
        this.url = new URL(spec);
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }
}
