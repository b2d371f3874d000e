/*
 * Turns navigation and load errors in the payment WebView into `ExtPayPurchaseResponse` values for
 * a single listener. A callback URL is parsed from its query parameters into a response. An intent
 * or market URL is passed to `handleIntentUrl`, and a missing target activity becomes an error
 * response. Any WebView load error becomes an ERROR response, and every other URL is left for the
 * WebView to load.
 */
package com.cynovio.android.iap.onestore.external.mobill;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.ExtPayMobillClient;
import com.cynovio.android.iap.mobill.ExtPayPurchaseResponse;
import com.cynovio.android.iap.mobill.ui.ExtPayWebViewHandler;

final class PurchaseWebViewHandler extends ExtPayWebViewHandler {
    /**
     * Query parameter names read from the callback URL.
     */
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String STATUS_KEY = "status";
    private static final String CODE_KEY = "code";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";

    @NonNull
    private final ExtPayMobillClient.ExtPayPurchaseResponseListener responseListener;

    public PurchaseWebViewHandler(@NonNull ExtPayMobillClient.ExtPayPurchaseResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
        if (isCallbackUrl(url)) {
            Uri uri = Uri.parse(url);
            String accessToken = uri.getQueryParameter(ACCESS_TOKEN_KEY);
            // Missing parameters come back as null from `getQueryParameter`, so status and code go
            // through `toStatus`/`toCode` rather than being used raw.
            String status = ExtPayPurchaseResponse.toStatus(uri.getQueryParameter(STATUS_KEY));
            int errorCode = ExtPayPurchaseResponse.toCode(uri.getQueryParameter(CODE_KEY));
            String errorMessage = uri.getQueryParameter(RESULT_MESSAGE_KEY);

            ExtPayPurchaseResponse response = new ExtPayPurchaseResponse.Builder()
                    .setAccessToken(accessToken)
                    .setStatus(status)
                    .setPurchaseResultUrl(url)
                    .setErrorCode(errorCode)
                    .setErrorMessage(errorMessage)
                    .build();

            // Returning true keeps the WebView from loading the callback URL itself. In
            // `OneStoreExtPayActivity` the listener then broadcasts the result and finishes.
            responseListener.onResponse(response);
            return true;
        } else if (isIntentUrl(url) || isMarketUrl(url)) {
            Context context = view.getContext();
            // With no context the URL cannot be launched, so control falls through to return false
            // and the WebView loads it.
            if (null != context) {
                try {
                    return handleIntentUrl(context, url);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the intent, this is reported as a result rather than
                    // propagated as an exception.
                    ExtPayPurchaseResponse response = new ExtPayPurchaseResponse.Builder()
                            .setStatus("ERROR_NOT_FOUND_GOOGLE_PLAY")
                            .setPurchaseResultUrl(url)
                            .build();
                    responseListener.onResponse(response);
                    return true;
                }
            }
        }

        // False lets the WebView load the URL normally.
        return false;
    }

    @Override
    public void onReceivedError(@NonNull WebView view, int errorCode, @Nullable String description, @NonNull String failingUrl) {
        // The WebView's error code and failing URL are carried into the response.
        ExtPayPurchaseResponse response = new ExtPayPurchaseResponse.Builder()
                .setStatus("ERROR")
                .setErrorCode(errorCode)
                .setPurchaseResultUrl(failingUrl)
                .build();

        responseListener.onResponse(response);
    }
}
