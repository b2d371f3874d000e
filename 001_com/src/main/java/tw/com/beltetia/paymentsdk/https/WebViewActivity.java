/*
 * Hosts the payment page in a full-screen WebView under a dark toolbar with a close icon, and
 * loads the URL held in PSDKActivity.url. The page reports its outcome in one of two ways: through
 * the jsInterface bridge, or by reopening this activity with a result query parameter. Both paths
 * parse the JSON and map returnCode "1" together with payResult "3" to RESULT_OK, and anything
 * else to RESULT_CANCELED. The raw text is stored under PaySdkResult and the activity finishes.
 * Navigation, popups and JavaScript dialogs are delegated to PageWebViewClient and
 * WebChromeClientImpl, which also drive the shared progress dialog.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.baseLib.DialogUtils;

public class WebViewActivity extends Activity
{

  /**
   * Reassigned on each buildContentView call. In onNewIntent this replaces the configured view
   * with a new one that initWebPage never set up.
   */
  private WebView webView;
  private ImageView closeImage;
  /**
   * Created on the first show and then reused. It stays null until then, which
   * dismissProgressDialog checks.
   */
  private ProgressDialog progressDialog;

  /**
   * Assembles a vertical column with the toolbar holding the close icon on top and the WebView
   * below it. This sets the closeImage and webView fields, so it must run before initWebPage and
   * bindListeners.
   */
  private View buildContentView() {
    Log.e("WebViewActivity", "buildContentView()");
    ViewGroup parentViewGroup = buildParentView();
    ViewGroup toolbarViewGroup = buildToolbar();
    closeImage = buildCloseImage();
    webView = buildWebView();
    toolbarViewGroup.addView(closeImage);
    parentViewGroup.addView(toolbarViewGroup);
    parentViewGroup.addView(webView);
    return parentViewGroup;
  }

  private LinearLayout buildParentView(){
    Log.e("WebViewActivity", "buildParentView()");
    LinearLayout parentViewGroup = new LinearLayout(this);
    parentViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    parentViewGroup.setOrientation(LinearLayout.VERTICAL);
    return parentViewGroup;
  }

  private RelativeLayout buildToolbar() {
    Log.e("WebViewActivity", "buildToolbar()");
    RelativeLayout toolbarViewGroup = new RelativeLayout(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
    // A weight of 0 keeps the toolbar at its wrapped height, while the WebView's weight of 1 takes
    // all the remaining space.
    params.weight = 0.0F;
    toolbarViewGroup.setLayoutParams(params);
    toolbarViewGroup.setBackgroundColor(Color.parseColor("#111111"));
    return toolbarViewGroup;
  }

  private ImageView buildCloseImage() {
    Log.e("WebViewActivity", "buildImageClose()");
    ImageView image = new ImageView(this);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
    // single rule: align to parent end, with CENTER_VERTICAL's value as the rule subject
    params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL);
    image.setLayoutParams(params);
    image.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
    // Adds 14 dp of padding on every side, converted to pixels for this screen, which enlarges the
    // icon's tap area.
    int padding = DialogUtils.dpToPx(this, 14);
    image.setPadding(padding, padding, padding, padding);
    return image;
  }

  private WebView buildWebView() {
    Log.e("WebViewActivity", "buildWebView()");
    WebView webView = new WebView(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
    params.weight = 1.0F;
    webView.setLayoutParams(params);

    return webView;
  }

  /**
   * Must run after buildContentView, because closeImage is null before it.
   */
  private void bindListeners() {
    closeImage.setOnClickListener(new CloseButtonListener(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.e("WebViewActivity", "onStart()");
    // Shown before the layout exists. It stays up until PageWebViewClient reports that the first
    // page has finished loading.
    showProgressDialog();
    setContentView(buildContentView());
    // Remote WebView debugging is turned on only when the app is built as debuggable.
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    // Relies on the webView field that buildContentView has just assigned.
    initWebPage();
    bindListeners();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.e("WebViewActivity", "onStart()");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.e("WebViewActivity", "onResume()");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.e("WebViewActivity", "onPause()");
  }


  @Override
  protected void onStop() {
    super.onStop();
    Log.e("WebViewActivity", "onStop()");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.e("WebViewActivity", "onDestroy()");
    // Dismissing here keeps a dialog that is still showing from outliving the activity's window.
    dismissProgressDialog();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.e("WebViewActivity", "onNewIntent()");
    // Swaps in a new, unconfigured layout. Every branch below ends by finishing the activity
    // anyway.
    setContentView(buildContentView());

    // Example: data ending in ?result={"returnCode":"1","payResult":"3"} gives RESULT_OK. If the
    // data or the result parameter is missing, the activity just finishes and no result is set
    // here.
    if ((intent.getData() != null) && (intent.getData().getQueryParameter("result") != null)){
      String result = intent.getData().getQueryParameter("result");
      Log.e("WebViewActivity", "result = " + result);
      try {
        JSONObject jObj = new JSONObject(intent.getData().getQueryParameter("result"));
        // Missing keys never match, so they fall through to RESULT_CANCELED. Malformed JSON skips
        // setting a result entirely, but the activity still finishes below.
        if (jObj.optString("returnCode").equals("1") && jObj.optString("payResult").equals("3")){
          setResultCompat(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", result));
        }else {
          setResultCompat(Activity.RESULT_CANCELED, new Intent().putExtra("PaySdkResult", result));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      finish();
    }else {
      finish();
    }
  }

  /**
   * On API 19 and below, the result is written by reflection into the public fields wvResult and
   * dataSchema of the app's Application class instead of going through setResult. Any failure,
   * such as those fields not existing, is only printed. On later versions this is a plain
   * setResult call.
   */
  public void setResultCompat(int resultCode, Intent data){
    if (Build.VERSION.SDK_INT <= 19) {
      try{
        Class app = getApplication().getClass();
        Field wvResult = app.getField("wvResult");
        Field dataSchema = app.getField("dataSchema");
        wvResult.set(getApplication(),resultCode);
        dataSchema.set(getApplication(),data.getStringExtra("PaySdkResult"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      setResult(resultCode, data);
    }
  }

  /**
   * Configures the WebView for the payment page and then loads PSDKActivity.url, so it must follow
   * buildContentView. Allowing multiple windows and automatic window opening sends window.open
   * calls to WebChromeClientImpl.onCreateWindow.
   */
  public void initWebPage() {
    Log.e("WebViewActivity", "initWebPage()");
    WebSettings webSettings = webView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    // Exposes MyJavaScript to page scripts as window.jsInterface. Only its @JavascriptInterface
    // methods can be called from the page.
    webView.addJavascriptInterface(new MyJavaScript(this), "jsInterface");
    webView.setWebViewClient(new PageWebViewClient(this));
    webView.setWebChromeClient(new WebChromeClientImpl(this));
    Log.e("WebViewActivity", "URL = " + PSDKActivity.url);
    webView.loadUrl(PSDKActivity.url);
  }

  /**
   * Repeated calls reuse one dialog and show it only while it is hidden. Showing is skipped once
   * the activity is finishing, so the dialog is never attached to a closing window.
   */
  public void showProgressDialog() {
    Log.e("WebViewActivity", "showProgressDialog()");
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("Loading...");
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
    }

    if (!isFinishing() && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  /**
   * Does nothing when the dialog was never created or is already hidden, so both page-finished
   * callbacks and onDestroy can call it.
   */
  public void dismissProgressDialog() {
    Log.e("WebViewActivity", "dismissProgress()");
    if ((progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.dismiss();
    }
  }

  /**
   * The bridge the page calls to return results or open other apps. Calls from the page arrive on
   * a WebView thread, not the main thread.
   */
  public class MyJavaScript {

    final WebViewActivity activity;

    MyJavaScript(WebViewActivity activity) {
      this.activity = activity;
    }

    @JavascriptInterface
    public void Call(String msg) {
      Log.e("WebViewActivity", "Call msg = " + msg);
      if (!msg.isEmpty()){
        try {
          JSONObject jObj = new JSONObject(msg.replace("***",""));
          if (jObj.optString("returnCode").equals("1") && jObj.optString("payResult").equals("3")) {
            activity.setResultCompat(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", msg));

          } else {
            activity.setResultCompat(Activity.RESULT_CANCELED, new Intent().putExtra("PaySdkResult", msg));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        activity.finish();
      }
    }

    @JavascriptInterface
    public void Call_LinePay(String msg) {
      Log.e("WebViewActivity", "Call_LinePay msg = " + msg);
      if (!msg.isEmpty()){
        Intent intent;
        try {
          intent = Intent.parseUri(msg, Intent.URI_ANDROID_APP_SCHEME);
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);
          activity.startActivity(intent);
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }
      }
    }

    @JavascriptInterface
    public void Call_iStyle(String msg) {
      Log.e("WebViewActivity", "Call_iStyle msg:" + msg);
      Intent intent = new Intent();
      intent.putExtra("PaySdkResult", msg);
      activity.setResultCompat(1, intent);
      activity.finish();
    }

    @JavascriptInterface
    public void openPrivacyPage(String msg) {
      Log.e("WebViewActivity", "openPrivacyPage url = " + msg);
      if (!msg.isEmpty()) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
        activity.startActivity(i);
      }
    }

    @JavascriptInterface
    public void CostPointsBilling(String msg) {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("PaySdkResult", msg);
      returnIntent.putExtra("From_To", "From_MyCardSDK_To_PaymentApp");
      returnIntent.putExtra("Next_Step", "Do_CostPoint");
      activity.setResult(Activity.RESULT_OK, returnIntent);
      activity.finish();
    }

    @JavascriptInterface
    public void CostPointsBillingCancel() {
        activity.setResult(-999);
        activity.finish();
    }
  }
}
