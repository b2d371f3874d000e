package com.cynovio.android.iap.mobill.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URISyntaxException;

/**
 * This is used together with {@link ExtPayWebViewClient} to handle External Payment WebView.
 */
public abstract class ExtPayWebViewHandler {
    // Scheme and host of the purchase callback URL
    private static final String SCHEME = "cynovio-iap";
    private static final String PURCHASE_CALLBACK_HOST = "callback.external.purchase";

    private static final String INTENT_SCHEME = "intent";

    private static final String MARKET_SCHEME = "market";

    protected final boolean isIntentUrl(@NonNull String url) {
        return INTENT_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    protected final boolean isMarketUrl(@NonNull String url) {
        return MARKET_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    protected final boolean isCallbackUrl(@NonNull String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return SCHEME.equalsIgnoreCase(scheme) && PURCHASE_CALLBACK_HOST.equalsIgnoreCase(host);
    }

    public abstract boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url);

    public abstract void onReceivedError(@NonNull WebView view, int errorCode, @Nullable String description, @NonNull String failingUrl);

    /**
     * Only the data URI of the parsed intent is opened, with ACTION_VIEW. Returns true if that or
     * the market page was started. Returns false on an unparsable URI, when the intent has no data
     * URI, or when no app handles it and the intent names no package.
     */
    protected final boolean handleIntentUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = null;

        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            String dataString = intent.getDataString();
            if (dataString == null) {
                return false;
            }
            Uri uri = Uri.parse(dataString);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // Target app is not installed: open its market page instead
            if (intent != null) {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    openMarket(context, packageName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * In handleIntentUrl this is called inside a catch block. An ActivityNotFoundException thrown
     * here goes to the caller of handleIntentUrl.
     */
    protected final void openMarket(@NonNull Context context, @NonNull String packageName) throws ActivityNotFoundException {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

}
