/*
 * Answers a JavaScript confirm with true when the Ok button of its native dialog is pressed.
 */
package tw.com.beltetia.paymentsdk.https;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {

  final WebChromeClientImpl chromeClient;
  private final JsResult result;

  JsConfirmOkListener(WebChromeClientImpl chromeClient, JsResult result) {
    this.chromeClient = chromeClient;
    this.result = result;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Confirming makes the page's confirm call return true and resumes its script.
    result.confirm();
  }
}
