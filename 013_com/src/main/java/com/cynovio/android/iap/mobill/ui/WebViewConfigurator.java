/*
 * Prepares a WebView for the external payment page. It turns on JavaScript and DOM storage, fits
 * wide pages to the screen, tags the user agent with platform, store code and zone, and installs
 * the given client together with a plain WebChromeClient.
 */
package com.cynovio.android.iap.mobill.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

final class WebViewConfigurator {

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(
            @NonNull WebView webView,
            @NonNull WebViewClient webViewClient,
            @NonNull String storeCode,
            @NonNull String serviceZone) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        String userAgentString = settings.getUserAgentString();
        // Appends to the default agent: release 13, SDK 33, store code S and zone Z give "<default
        // agent>::Android 13(API33)::S::Z".
        userAgentString += "::Android " + Build.VERSION.RELEASE + "(API" + Build.VERSION.SDK_INT + ")::" + storeCode + "::" + serviceZone;
        settings.setUserAgentString(userAgentString);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        // Password saving is turned off only below API 18, and setSafeBrowsingEnabled exists only
        // from API 26, hence the two version checks.
        if (Build.VERSION.SDK_INT < 18) {
            settings.setSavePassword(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
    }

}
