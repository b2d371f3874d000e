/*
 * Routes navigation in the main payment WebView. Plain http and https pages load in place, and any
 * other scheme is handed to an outside app through an Intent. Page loads are tied to the
 * activity's shared progress dialog: it is shown when a page starts and dismissed when the page
 * finishes.
 */
package tw.com.beltetia.paymentsdk.https;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {

  final WebViewActivity activity;

  PageWebViewClient(WebViewActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Log.e("WebViewActivity", "url = " + url);
    // Returning false lets the WebView load web URLs itself.
    if (url.startsWith("http:") || url.startsWith("https:")) {
      return false;
    }
    Intent intent;
    try {
      if ((url.startsWith("android-app://")) || (url.startsWith("line://"))) {
        intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME));
        activity.startActivity(intent);
      } else if (url.startsWith("intent://")) {
        intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
        activity.startActivity(intent);
      } else {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
      }
    }
    catch (Exception e) {
      Log.e("WebViewActivity", "Bad URI " + url + ": " + e.getMessage());
    }
    // Non-web URLs are always consumed, even when parsing or starting fails, so the WebView never
    // tries to load them.
    return true;
  }

  /**
   * With the browsable category added and the component and selector cleared, the Intent can
   * resolve only to activities that accept browsable links.
   */
  private static Intent restrictToBrowsable(Intent intent) {
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
    return intent;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    activity.showProgressDialog();
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    activity.dismissProgressDialog();
  }

}
