/*
 * Closes the payment page when the toolbar close icon is tapped.
 */
package tw.com.beltetia.paymentsdk.https;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final WebViewActivity activity;

    CloseButtonListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This is the same result code that CostPointsBillingCancel reports.
        activity.setResult(-999);
        activity.finish();
    }
}
