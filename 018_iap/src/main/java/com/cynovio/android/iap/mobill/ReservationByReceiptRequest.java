package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment reservation request to query with receipt ID.
 */
class ReservationByReceiptRequest extends MobillRequestPost {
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
     * @param options      The options to query receipt.
     * @throws MalformedURLException if the format of the string is invalid URL.
     */
    ReservationByReceiptRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull ReservationByReceiptQuery options) throws MalformedURLException, JSONException {
        super(appKey, null);

        Uri parsedUri = Uri.parse(baseUrl.toString());
        Uri.Builder uriBuilder = parsedUri.buildUpon();
        uriBuilder.appendPath("sdk");
        uriBuilder.appendPath(API_VERSION);
        uriBuilder.appendPath("payments");
        // Gives base + "/sdk/v2.1/payments/get-reserved". Each segment is encoded and appended
        // after any existing base path.
        uriBuilder.appendPath("get-reserved");

        Uri newUri = uriBuilder.build();

        url = new URL(newUri.toString());

        // The body is built once here, so getBody() always returns the same string.
        body = toJsonBody(options);
    }

    @NonNull
    private static String toJsonBody(@NonNull ReservationByReceiptQuery options) throws JSONException {
        JSONObject root = new JSONObject();
        // The receipt ID is sent under the field name "paymentId".
        root.putOpt("paymentId", options.getReceiptId());
        root.putOpt("marketId", options.getMarketId());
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
