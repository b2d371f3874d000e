/*
 * Posted from PSDKActivity.onCreate with a 1200 ms delay to begin loading the module.
 */
package tw.com.beltetia.paymentsdk;

class StartLoadRunnable implements Runnable {
    final PSDKActivity activity;

    StartLoadRunnable(PSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startLoadTask();
    }
}
