/*
 * Button listener for showErrorDialog's dialog; any click finishes the held PSDKActivity, which
 * ends the payment flow.
 */
package tw.com.beltetia.paymentsdk;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final PSDKActivity activity;

    ExitOnClickListener(PSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
