/*
 * Posted when WebViewActivity returns code 1; after the delay it passes the returned PaySdkResult
 * to openPaymentSDKForFarEas, which opens the loaded module's billing web view.
 */
package tw.com.beltetia.paymentsdk;

import android.content.Intent;
import android.os.Build;

class FarEasResultRunnable implements Runnable {
    final PSDKActivity activity;
    private final Intent resultIntent;

    FarEasResultRunnable(PSDKActivity activity, Intent resultIntent) {
        this.activity = activity;
        this.resultIntent = resultIntent;
    }

    @Override
    public void run() {
        // On API 19 and below this flag makes onActivityResult drop incoming results, so onStart
        // replays them instead.
        if (Build.VERSION.SDK_INT <= 19) {
            PSDKActivity.isVer19ing = true;
        }

        String schemaParam = resultIntent.getStringExtra("PaySdkResult");
        activity.openPaymentSDKForFarEas(schemaParam);
    }
}
