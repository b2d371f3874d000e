/*
 * Builds the POST request that changes a purchase's payment status. The constructor derives the
 * endpoint URL and serializes the parameters into a JSON string once, and the two overrides return
 * those stored values unchanged to whoever executes the request.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeStatusRequest extends MobillRequestPost {
    @NonNull
    private final URL url;
    @NonNull
    private final String body;

    public ChangeStatusRequest(@NonNull URL serviceUrl, @NonNull String appKey, @NonNull ChangeStatusParams params) throws MalformedURLException, JSONException {
        super(appKey, null);

        // Appends three segments to any path the service URL already has, giving
        // serviceUrl/purchase/v3.0/change-status; a result that URL cannot parse is thrown out of
        // the constructor as MalformedURLException.
        final Uri uri = Uri.parse(serviceUrl.toString()).buildUpon()
                .appendPath("purchase")
                .appendPath(API_VERSION_V3)
                .appendPath("change-status")
                .build();

        url = new URL(uri.toString());
        body = createBody(params);
    }

    @NonNull
    private String createBody(@NonNull ChangeStatusParams params) throws JSONException {
        // putOpt skips null values, but the ChangeStatusParams builder rejects null or empty
        // fields, so all three keys are sent; the status goes out under the name purchaseStatus.
        JSONObject jsonObject = new JSONObject()
                .putOpt("purchaseNo", params.getPurchaseNo())
                .putOpt("purchaseToken", params.getPurchaseToken())
                .putOpt("purchaseStatus", params.getStatus());
        return jsonObject.toString();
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

    private static final String API_VERSION_V3 = "v3.0";
}
