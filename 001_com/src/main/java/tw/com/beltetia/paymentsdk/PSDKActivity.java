/*
 * Runs the payment flow. onCreate shows a progress dialog and starts the module loading 1200 ms
 * later; the DownloadCallback methods lead to openPaymentSDK, which loads the module through
 * PSDKApplication and starts its MainActivity by class name with request code 9999.
 * handlePaymentResult then returns PaySdkResult to the caller, finishes, or opens WebViewActivity
 * with code 8888. onActivityResult turns WebViewActivity results into a dialog, a forward back
 * into the module, or the module's billing web view. On API 19 and below, isVer19ing defers
 * results to onStart, which reads them from PSDKApplication.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import tw.com.beltetia.paymentsdk.baseLib.ApkUpdateTask;
import tw.com.beltetia.paymentsdk.baseLib.CheckVersionTask;
import tw.com.beltetia.paymentsdk.baseLib.DownloadCallback;
import tw.com.beltetia.sdk.libs.PSDKApplication;

public class PSDKActivity extends Activity implements DownloadCallback {

    private final String TAG = "PSDKActivity";

    private String appToken;

    private ProgressDialog progressDialog;

    private ApkUpdateTask loadTask;
    private CheckVersionTask syncTask = null;

    /**
     * Static, so the texts set from a module result in handlePaymentResult stay for later dialogs
     * in the process.
     */
    public static String strSuccess;
    public static String strFail;
    public static String strConfirm;
    /**
     * Set in both WebViewActivity branches of handlePaymentResult before that activity starts.
     */
    public static String url;

    /**
     * Set before a launch on API 19 or below; while it is true, onActivityResult ignores results
     * and onStart replays the one saved in PSDKApplication.
     */
    public static boolean isVer19ing = false;


    /**
     * loadTask is created in both branches because DoSyncResult and the launch methods call into
     * it. When shouldCheckVersion is true, a CheckVersionTask runs first; otherwise the update
     * task runs directly.
     */
    final void startLoadTask() {
        loadTask = new ApkUpdateTask(this);

        if(loadTask.shouldCheckVersion()){
            syncTask = new CheckVersionTask(this);
            syncTask.execute();
        }
        else{
            loadTask.execute();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MyCardSDK", "PSDKActivity_onCreate()");
        LinearLayout container = new LinearLayout(PSDKActivity.this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        PSDKActivity.this.setContentView(container);

        // showProgressDialog only builds the dialog; it must run before show() here and before
        // onStop cancels it.
        showProgressDialog();
        progressDialog.show();
        Handler handler = new Handler();
        // Handler() binds to this main thread, so startLoadTask runs on it 1200 ms later.
        handler.postDelayed(new StartLoadRunnable(this), 1200);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e("MyCardSDK", "PSDKActivity.onStart()");

        if (isVer19ing) {

            int resultCode = ((PSDKApplication) PSDKActivity.this.getApplication()).wvResult;
            String datSchema = ((PSDKApplication) PSDKActivity.this.getApplication()).dataSchema;
            // No saved schema means no result has arrived yet; the flag stays set so a later
            // onStart tries again.
            if (datSchema == null || datSchema.isEmpty()) {
                return;
            }
            else {
                // The flag is cleared before the replay because onActivityResult returns early
                // while it is true, and the application fields are cleared so the same result is
                // not replayed twice.
                isVer19ing = false;

                ((PSDKApplication) PSDKActivity.this.getApplication()).wvResult = 0;
                ((PSDKApplication) PSDKActivity.this.getApplication()).dataSchema = null;

                Intent temp = new Intent();
                temp.putExtra("PaySdkResult", datSchema);

                // Replayed as a WebViewActivity result; for example, a saved code of 1 schedules
                // the billing web view with the saved schema.
                onActivityResult(8888, resultCode, temp);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MyCardSDK", "PSDKActivity.onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("MyCardSDK", "PSDKActivity.onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MyCardSDK", "PSDKActivity.onStop()");
        // Cancels the progress dialog whenever the activity stops, including when a launched
        // screen covers it.
        progressDialog.cancel();

    }

    @Override
    public void onDestroy() {
        // RemoveApk is called when the activity is destroyed, as it is after every module result
        // under 9999.
        super.onDestroy();

        ((PSDKApplication) getApplication()).RemoveApk();
        Log.e("MyCardSDK", "PSDKActivity.onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MyCardSDK", "PSDKActivity.onActivityResult");
        Log.e("MyCardSDK", "PSDKActivity.onActivityResult : requestCode = " +
                requestCode + "  resultCode = " + resultCode);

        // While the API 19 flag is set, results are dropped here and onStart delivers them
        // instead.
        if (isVer19ing) return;

        switch (requestCode) {

            // result from WebViewActivity
            case 8888:
                switch (resultCode) {

                    // A cancelled web view shows the failure text, and its button finishes the
                    // activity.
                    case Activity.RESULT_CANCELED:
                        showErrorDialog(strFail);
                        break;

                    // Code 1 schedules FarEasResultRunnable, which after 1200 ms opens the
                    // module's billing web view with the returned PaySdkResult.
                    case 1:
                        Handler handler = new Handler();
                        handler.postDelayed(new FarEasResultRunnable(this, data), 1200);
                        break;

                    case Activity.RESULT_OK:

                        String resultHash = data.getStringExtra("From_To");
                        String action = data.getStringExtra("Next_Step");
                        // Only the exact pair From_MyCardSDK_To_PaymentApp and Do_CostPoint goes
                        // back into the module. Any other OK result is returned to the caller with
                        // every *** removed (a***b becomes ab), and the success dialog is shown.
                        if (TextUtils.equals(resultHash, "From_MyCardSDK_To_PaymentApp") &&
                                TextUtils.equals(action, "Do_CostPoint")) {
                            forwardToPaymentApp(data);
                        } else {
                            PSDKActivity.this.setResult(Activity.RESULT_OK,
                                    new Intent().putExtra("PaySdkResult", data.getStringExtra("PaySdkResult").replace("***", "")
                                    ));
                            showErrorDialog(strSuccess);
                        }
                        break;

                    default:
                        // Any other code from the web view ends the flow without setting a result.
                        PSDKActivity.this.finish();
                        break;

                }
                break;

            // Each module result calls RemoveApk first; handlePaymentResult then picks the next
            // step.
            case 9999:
                ((PSDKApplication) getApplication()).RemoveApk();

                handlePaymentResult(resultCode, data);
                break;



        }
    }

    /**
     * Decides what follows a module result: cancel finishes, code 1 opens WebViewActivity, and OK
     * either opens billing in WebViewActivity or returns PaySdkResult.
     */
    private void handlePaymentResult(int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case Activity.RESULT_CANCELED:
                String schemaParam = ((PSDKApplication) PSDKActivity.this.getApplication()).dataSchema;
                // Even a cancel returns RESULT_OK to the caller when PSDKApplication holds a saved
                // schema; the schema is then cleared so later reads find none.
                if (schemaParam != null && !schemaParam.isEmpty()) {

                    PSDKActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", schemaParam));
                    ((PSDKApplication) PSDKActivity.this.getApplication()).dataSchema = null;
                }

                PSDKActivity.this.finish();
                break;

            case 1:
                if (Build.VERSION.SDK_INT <= 19) {
                    isVer19ing = true;
                }

                // The dialog texts come from this result and stay in static fields for
                // showErrorDialog.
                strSuccess = data.getStringExtra("Success");
                strFail = data.getStringExtra("Fail");
                strConfirm = data.getStringExtra("Confirm");
                // The WebViewActivity intent itself carries no extras in this branch; only the
                // static url is set.
                Intent WebViewActivity = new Intent(PSDKActivity.this, tw.com.beltetia.paymentsdk.https.WebViewActivity.class);
                url = data.getStringExtra("URL");
                PSDKActivity.this.startActivityForResult(WebViewActivity, 8888);
                break;


            case Activity.RESULT_OK:
                String resultHash = data.getStringExtra("From_To");
                String action = data.getStringExtra("Next_Step");
                // Only From_PaymentApp_To_MyCardSDK with Do_Billing opens WebViewActivity and
                // passes it every module extra. appToken is kept so that forwardToPaymentApp can
                // send it back later.
                if (TextUtils.equals(resultHash, "From_PaymentApp_To_MyCardSDK") &&
                        TextUtils.equals(action, "Do_Billing")) {

                    url = data.getStringExtra("url");
                    appToken = data.getStringExtra("AppToken");
                    Intent WebViewIntent = new Intent(PSDKActivity.this, tw.com.beltetia.paymentsdk.https.WebViewActivity.class);
                    WebViewIntent.putExtras(data.getExtras());
                    PSDKActivity.this.startActivityForResult(WebViewIntent, 8888);

                } else {
                    // Any other OK result returns the module's PaySdkResult with *** removed and
                    // ends the flow.
                    PSDKActivity.this.setResult(Activity.RESULT_OK,
                            new Intent().putExtra("PaySdkResult", data.getStringExtra("PaySdkResult").replace("***", "")
                            ));
                    PSDKActivity.this.finish();
                }

                break;

        }
    }

    private void showErrorDialog(String message) {

        // The dialog can't be dismissed without its button, which is labelled with strConfirm and
        // finishes the activity.
        new AlertDialog.Builder(PSDKActivity.this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(strConfirm, new ExitOnClickListener(this))
                .show();
    }

    private void showProgressDialog() {

        progressDialog = new ProgressDialog(PSDKActivity.this);
        progressDialog.setMessage("加載中...");
        // Cancelable, so the back key closes the dialog without stopping the loading.
        progressDialog.setCancelable(true);
    }

    /**
     * Builds the same launch as openPaymentSDK and adds appToken and the web view result's extras.
     * Those extras are added last, so same-named keys such as AuthCode override the caller's
     * values.
     */
    private void forwardToPaymentApp(Intent data) {
        logClassLoaderChain("LoadApk前");

        ((PSDKApplication) PSDKActivity.this.getApplication()).LoadApk();

        logClassLoaderChain("LoadApk後");

        String main_path = "soft_world.mycard.paymentapp.ui.MainActivity";
        Class<?> mainActivityClass;
        try {
            // 反射MainActivity
            mainActivityClass = getClassLoader().loadClass(main_path);
            Intent intent = new Intent(PSDKActivity.this, mainActivityClass);

            intent.putExtra("AuthCode", PSDKActivity.this.getIntent().getStringExtra("AuthCode"));
            intent.putExtra("isBeta", PSDKActivity.this.getIntent().getBooleanExtra("isBeta", false));
            // When the caller never set them, isTest defaults to true and isBeta to false.
            intent.putExtra("isTest", PSDKActivity.this.getIntent().getBooleanExtra("isTest", true));
            // Joins the module version and the SDK version; for example, 5 and 1.2 give 5(1.2).
            intent.putExtra("Ver", loadTask.getApkVersion() + "(" + ((PSDKApplication) PSDKActivity.this.getApplication()).sdkVersion + ")");


            int count = PSDKActivity.this.getIntent().getIntExtra("Count", 0);

            // A Count of 0, the default when setParameter was never called, copies no Param
            // extras.
            if (count != 0) {

                intent.putExtra("Count", count);

                for (int i = 0; i < count; i++) {

                    intent.putExtra("Param" + i, PSDKActivity.this.getIntent().getStringExtra("Param" + i));
                }

            } else {

                Log.e("MyCardSDK", "PSDKActivity.openPaymentSDKToCostPoint: No other Bubdle parameters.");

            }

            intent.putExtra("AppToken", appToken);
            intent.putExtras(data.getExtras());

            PSDKActivity.this.startActivityForResult(intent, 9999);

        } catch (Exception e) {

            Log.e("MyCardSDK", "PSDKActivity.openPaymentSDKToCostPoint: ClassNotFoundException" + e.getMessage());

            e.printStackTrace();

            // Any failure to load or start the module, not only a missing class, replaces loadTask
            // with a task prepared for redownload and runs it.
            loadTask = new ApkUpdateTask(this);
            loadTask.prepareRedownload();
            loadTask.execute();
        }
    }

    /**
     * Starts the module's MainActivity with the caller's AuthCode, isBeta, isTest, Param extras
     * and a combined version; its result returns under request code 9999.
     */
    public void openPaymentSDK() {
        logClassLoaderChain("LoadApk前");

        ((PSDKApplication) PSDKActivity.this.getApplication()).LoadApk();

        logClassLoaderChain("LoadApk後");

        String main_path = "soft_world.mycard.paymentapp.ui.MainActivity";
        Class<?> mainActivityClass;
        try {
            // 反射MainActivity
            mainActivityClass = getClassLoader().loadClass(main_path);
            Intent intent = new Intent(PSDKActivity.this, mainActivityClass);

            intent.putExtra("AuthCode", PSDKActivity.this.getIntent().getStringExtra("AuthCode"));
            intent.putExtra("isBeta", PSDKActivity.this.getIntent().getBooleanExtra("isBeta", false));
            intent.putExtra("isTest", PSDKActivity.this.getIntent().getBooleanExtra("isTest", true));
            intent.putExtra("Ver", loadTask.getApkVersion() + "(" + ((PSDKApplication) PSDKActivity.this.getApplication()).sdkVersion + ")");


            int count = PSDKActivity.this.getIntent().getIntExtra("Count", 0);

            if (count != 0) {

                intent.putExtra("Count", count);

                for (int i = 0; i < count; i++) {

                    intent.putExtra("Param" + i, PSDKActivity.this.getIntent().getStringExtra("Param" + i));
                }


            } else {

                Log.e("MyCardSDK", "PSDKActivity.openPaymentSDK: No other Bubdle parameters.");

            }

            PSDKActivity.this.startActivityForResult(intent, 9999);

        } catch (Exception e) {

            Log.e("MyCardSDK", "PSDKActivity.openPaymentSDK: ClassNotFoundException" + e.getMessage());

            e.printStackTrace();

            // As in forwardToPaymentApp, any failure runs a fresh task prepared for redownload.
            loadTask = new ApkUpdateTask(this);
            loadTask.prepareRedownload();
            loadTask.execute();
        }

    }

    /**
     * Starts the module's billing web view with the web view's PaySdkResult as Call_iStyle; unlike
     * the other launch methods, a failure here starts no redownload.
     */
    public void openPaymentSDKForFarEas(String PaySdkResult) {
        logClassLoaderChain("LoadApk前");

        ((PSDKApplication) PSDKActivity.this.getApplication()).LoadApk();

        logClassLoaderChain("LoadApk後");

        String main_path = "soft_world.mycard.paymentapp.ui.billing.BillingWebViewActivity";

        try {
            // 反射BillingWebViewActivity
            Class<?> mainActivityClass = getClassLoader().loadClass(main_path);
            Intent intent = new Intent(PSDKActivity.this, mainActivityClass);
            intent.putExtra("Call_iStyle", PaySdkResult);

            PSDKActivity.this.startActivityForResult(intent, 9999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each loader from this class's loader up through its parents, tagged with tag plus
     * depth. With two loaders, entries 0 and 1 show them and entry 2 logs null.
     */
    private void logClassLoaderChain(String tag) {
        ClassLoader loader = this.getClass().getClassLoader();
        int level = 0;

        try {
            while (loader != null) {
                Log.e(tag + level, loader + "");
                loader = loader.getParent();
                level++;
            }
            // the end of the chain is logged as well
            Log.e(tag + level, loader + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****
     * call back interface method
     *********/
    @Override
    public void DownLoadFinish() {
        // A finished download leads straight to opening the module.
        openPaymentSDK();
    }

    @Override
    public void DownLoadFailure(String message)  {
        // The only button closes the activity, so the flow ends without a result being set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("Ok", new CloseOnClickListener(this));
        builder.show();
    }

    @Override
    public void DoSyncResult(int code) {

        // needsUpdate decides from the check code: when it is true, the module is downloaded again
        // with a fresh task; otherwise the module is opened directly.
        if(loadTask.needsUpdate(code)){
            loadTask = new ApkUpdateTask(this);
            loadTask.prepareRedownload();
            loadTask.execute();
        }
        else {
            openPaymentSDK();
        }
    }
}
