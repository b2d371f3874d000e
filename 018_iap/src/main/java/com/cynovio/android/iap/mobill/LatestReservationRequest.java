package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment reservation request to query with purchase flow key.
 */
class LatestReservationRequest extends MobillRequestPost {
    /**
     * The receipt request uses the same version, so both paths change together.
     */
    private static final String API_VERSION = "v2.1";

    @NonNull
    private final URL url;
    @NonNull
    private final String body;

    /**
     * Constructor.
     *
     * @param baseUrl      The URL of AppStore server.
     * @param appKey       The app key.
     * @param options      The options to query the latest reservation.
     * @throws MalformedURLException if the format of the string is invalid URL.
     */
    LatestReservationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull LatestReservationQuery options) throws MalformedURLException, JSONException {
        super(appKey, null);

        // appendPath adds encoded segments after any existing base path, giving base +
        // "/sdk/v2.1/payments/get-last-reserved".
        Uri parsedUri = Uri.parse(baseUrl.toString());
        Uri.Builder uriBuilder = parsedUri.buildUpon();
        uriBuilder.appendPath("sdk");
        uriBuilder.appendPath(API_VERSION);
        uriBuilder.appendPath("payments");
        uriBuilder.appendPath("get-last-reserved");

        Uri newUri = uriBuilder.build();

        url = new URL(newUri.toString());

        // The body is built once here. getBody() returns this stored string and never re-reads the
        // options.
        body = toJsonBody(options);
    }

    @NonNull
    private static String toJsonBody(@NonNull LatestReservationQuery options) throws JSONException {
        JSONObject root = new JSONObject();
        // putOpt skips null values, so a null field is left out. The purchase time is a primitive
        // and is always sent. The store code goes out as "marketId".
        root.putOpt("purchaseFlowKey", options.getPurchaseFlowKey());
        root.putOpt("purchaseTimeMillis", options.getPurchaseTime());
        root.putOpt("marketId", options.getStoreCode());
        root.putOpt("productId", options.getProductId());
        return root.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getBody() {
        return body;
    }
}
