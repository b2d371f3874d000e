/*
 * Gates a purchases query on the login check. ensureLoggedIn reports to onResult, which either
 * queues the stored query on the service's single-thread executor or reports the failure.
 * queryConsumablePurchases uses it with a ConsumablePurchasesQueryTask.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

class ActivatedPurchasesResultListener implements OneStoreManager.PurchaseFlowListener {

    final OneStoreIapServiceImpl outer;
    final Runnable runnable;
    final IapService.PurchasesResponseListener listener;

    ActivatedPurchasesResultListener(OneStoreIapServiceImpl outer,
                                     Runnable runnable,
                                     IapService.PurchasesResponseListener listener) {
        this.outer = outer;
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public void onResult(@NonNull IapResult result) {
        if (result.isSuccess()) {
            outer.getExecutor().execute(runnable);

        } else {
            // On failure the query never runs; the listener gets the result and a null list on the
            // UI thread.
            UiThreadHelper.runOnUiThread(new ActivatedPurchasesFailureRunnable(this, result));
        }
    }
}
