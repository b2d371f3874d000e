/*
 * Gives the payment WebView browser-window behaviour. JavaScript alert and confirm calls become
 * native AlertDialogs, and their buttons or a back-press dismissal resolve the waiting JsResult.
 * Closing the window finishes the activity. A window.open call gets a fresh WebView whose
 * navigations are sent out to other apps.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeClientImpl extends WebChromeClient {

  final WebViewActivity activity;

  WebChromeClientImpl(WebViewActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * A dismissal with no button press still has to resolve the JsResult. Alerts count it as
   * confirmed and confirms count it as cancelled, so the script never stays blocked.
   */
  private static DialogInterface.OnCancelListener jsCancelListener(final JsResult result, final boolean confirm) {
    return new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (confirm) {
          result.confirm();
        } else {
          result.cancel();
        }
      }
    };
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    // Returning true tells the WebView the dialog is handled here, so its own default dialog is
    // skipped.
    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("Ok", new JsAlertOkListener(this, result)).setOnCancelListener(jsCancelListener(result, true)).show();
    return true;
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("Ok", new JsConfirmOkListener(this, result)).setNegativeButton("No", new JsConfirmCancelListener(this, result)).setOnCancelListener(jsCancelListener(result, false)).show();
    return true;
  }

  @Override
  public void onCloseWindow(WebView window) {
    super.onCloseWindow(window);
    Log.e("FullScreenWebView", "onCloseWindow");
    // Closing the window ends the whole activity, and no result is set at this point.
    activity.finish();
  }

  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    Log.e("WebViewActivity", "onCreateWindow");
    // The new view is not added to any layout. It only receives the popup's navigation, which
    // PopupWebViewClient redirects to another app.
    WebView newView = new WebView(view.getContext());
    newView.setWebViewClient(new PopupWebViewClient(this));
    ((WebView.WebViewTransport)resultMsg.obj).setWebView(newView);
    resultMsg.sendToTarget();
    return true;
  }
}
