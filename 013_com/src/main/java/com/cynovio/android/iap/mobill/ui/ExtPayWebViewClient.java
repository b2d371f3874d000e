/*
 * Adapts WebView callbacks to an ExtPayWebViewHandler. Each callback is logged, calls with a null
 * view or URL are filtered out, and the rest are forwarded, so the handler always receives a
 * non-null view and URL.
 */
package com.cynovio.android.iap.mobill.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapLog;

/**
 * Default {@link WebViewClient} for Webview.
 */
public class ExtPayWebViewClient extends WebViewClient {
    private static final String TAG = "DefaultWebViewClient";

    @NonNull
    private final ExtPayWebViewHandler handler;

    public ExtPayWebViewClient(@NonNull ExtPayWebViewHandler webViewHandler) {
        this.handler = webViewHandler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
        IapLog.d(TAG, "shouldOverrideUrlLoading view = " + view + ", url = " + url);

        // Returning false lets the WebView load the URL itself; the handler is asked only when
        // both the view and the URL are present.
        if (url == null || view == null) {
            return false;
        }

        return handler.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(@Nullable WebView view, int errorCode, @Nullable String description, @Nullable String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        IapLog.d(TAG, "onReceivedError view = " + view + ", errorCode = " + errorCode);

        // The base implementation has already run at this point; with a null URL or view, the
        // handler is simply not told about the error.
        if (failingUrl == null || view == null) {
            return;
        }

        handler.onReceivedError(view, errorCode, description, failingUrl);
    }
}
