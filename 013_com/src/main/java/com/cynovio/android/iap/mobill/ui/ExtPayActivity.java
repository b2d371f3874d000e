/*
 * Base activity for an external payment page. onCreate inflates the payment layout, keeps its
 * WebView, and configures it with the subclass's WebViewClient and with the store code and service
 * zone read from the launching intent. Subclasses supply the client and load pages through
 * loadUrl.
 */
package com.cynovio.android.iap.mobill.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.onestore.external.R;
import com.cynovio.android.util.Validate;

public abstract class ExtPayActivity extends Activity {
    public static final String KEY_STORE_CODE = "key_store_code";
    public static final String KEY_SERVICE_ZONE = "key_service_zone";

    @Nullable
    private WebView webView;

    @NonNull
    private String getStoreCode() {
        String storeCode = getIntent().getStringExtra(KEY_STORE_CODE);
        Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
        return storeCode;
    }

    @NonNull
    private String getServiceZone() {
        String serviceZone = getIntent().getStringExtra(KEY_SERVICE_ZONE);
        Validate.notNullOrEmpty(serviceZone, "Service zone cannot be null or empty.");
        return serviceZone;
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_payment);
        WebView webView = findViewById(R.id.webview);
        this.webView = webView;

        // createWebViewClient runs here, inside super.onCreate, so any field a subclass sets after
        // its own call to super.onCreate is not yet assigned when the client is created.
        WebViewConfigurator.configure(webView, createWebViewClient(), getStoreCode(), getServiceZone());
    }

    @NonNull
    protected WebView getWebView() {
        // The WebView reference exists only after onCreate has run, so calling getWebView or
        // loadUrl earlier throws NullPointerException.
        if (webView != null) {
            return webView;
        } else {
            throw new NullPointerException("onCreate must be called first.");
        }
    }

    protected void loadUrl(@NonNull String url) {
        getWebView().loadUrl(url);
    }

    protected abstract WebViewClient createWebViewClient();
}
