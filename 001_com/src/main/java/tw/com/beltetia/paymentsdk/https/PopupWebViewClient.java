/*
 * Serves popup WebViews created for window.open. It never loads pages inside the popup: every URL
 * is passed to an outside app as an ACTION_VIEW Intent.
 */
package tw.com.beltetia.paymentsdk.https;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupWebViewClient extends WebViewClient {

  final WebChromeClientImpl chromeClient;

  PopupWebViewClient(WebChromeClientImpl chromeClient) {
    super();
    this.chromeClient = chromeClient;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Log.e("2222222222", "222222222222");
    Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
    try {
      chromeClient.activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w("PopupWebViewClient", "No activity to handle url", e);
    }
    // Always true, so the popup stays empty. A URL with no handling app is only logged.
    return true;
  }
}
