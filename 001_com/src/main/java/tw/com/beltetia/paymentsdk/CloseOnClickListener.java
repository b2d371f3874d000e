/*
 * Dialog button listener that finishes the PSDKActivity it was built with, whichever dialog or
 * button fired it.
 */
package tw.com.beltetia.paymentsdk;

import android.content.DialogInterface;

class CloseOnClickListener implements DialogInterface.OnClickListener {
    final PSDKActivity activity;

    CloseOnClickListener(PSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
