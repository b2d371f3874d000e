/*
 * Builds the POST that sends a reserved purchase back for verification, computing the URL and JSON
 * body once in the constructor.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyPurchaseRequest extends MobillRequestPost {
    private static final String STORE_PATH = "MYCARD";
    private static final String API_VERSION = "v2.1";
    private static final String PATH_VERIFY = "verify";

    @NonNull
    private final URL url;
    @NonNull
    private final String body;

    VerifyPurchaseRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull MyCardMobillVerificationParams verificationParams)
            throws MalformedURLException, JSONException {
        // This request sends no custom headers.
        super(appKey, null);

        // Unlike the reserve path, this path has no external segment: a base path of /api becomes
        // /api/sdk/v2.1/verify/MYCARD.
        final Uri uri = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath(PATH_VERIFY)
                .appendPath(STORE_PATH)
                .build();

        this.url = new URL(uri.toString());
        this.body = buildRequestBody(verificationParams);
    }

    @NonNull
    private static String buildRequestBody(@NonNull MyCardMobillVerificationParams verificationParams) throws JSONException {
        final JSONObject json = new JSONObject();
        // The auth code goes out under marketToken, the same key MyCardMobillReservation reads it
        // from. The purchase data is sent as receipt.
        json.putOpt("accessToken", verificationParams.getAccessToken());
        json.putOpt("receipt", verificationParams.getPurchaseData());
        json.putOpt("marketToken", verificationParams.getAuthCode());
        return json.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.url;
    }

    @NonNull
    @Override
    public String getBody() {
        return this.body;
    }
}
