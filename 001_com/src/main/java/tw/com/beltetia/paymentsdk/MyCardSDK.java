/*
 * Builds one intent for PSDKActivity and launches it for a payment. Each setter writes extras onto
 * that shared intent, so setIsBeta and the varargs setParameter must be called before a
 * StartPayActivityForResult overload to reach that launch. Every overload adds AuthCode and
 * isTest, then starts PSDKActivity from the activity or fragment with request code 9999.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class MyCardSDK {

    private Activity activity = null;
    private Intent intent = null;

    public MyCardSDK(Activity activity) {

        this.activity = activity;
        this.intent = new Intent(activity, PSDKActivity.class);
    }

    /**
     * Private helper; the public varargs setParameter is a different method.
     */
    private void setParameter(boolean isTest, String authCode) {

        this.intent.putExtra("AuthCode", authCode);
        this.intent.putExtra("isTest", isTest);
    }

    public void setIsBeta(boolean _isBeta) {

        this.intent.putExtra("isBeta", _isBeta);
    }


    /**
     * Stores the values as Param0 to ParamN-1 plus Count; for example, two values give Param0,
     * Param1 and Count 2, which PSDKActivity copies to the module.
     */
    public void setParameter(String... values) {

        this.intent.putExtra("Count", values.length);

        for (int i = 0; i < values.length; i++) {

            this.intent.putExtra("Param" + i, values[i]);
        }
    }

    public void CreateWebViewTest() {
        Log.e("Unity", "MyCardSDK java- CreateWebViewTest()");
        WebView wv_game = new WebView(this.activity);
    }

    public void StartPayActivityForResult(boolean isTest, String authCode) {

        setParameter(isTest, authCode);
        // The caller receives PSDKActivity's result under request code 9999.
        this.activity.startActivityForResult(this.intent, 9999);
    }


    public void StartPayActivityForResult(Fragment activity, boolean isTest, String authCode) {

        setParameter(isTest, authCode);
        activity.startActivityForResult(this.intent, 9999);
    }


    public void StartPayActivityForResult(android.support.v4.app.Fragment activity, boolean isTest, String authCode) {

        setParameter(isTest, authCode);
        activity.startActivityForResult(this.intent, 9999);
    }

    public  void printLogTest()
    {
        Log.e("printLogTest","printLogTest");
    }
}
