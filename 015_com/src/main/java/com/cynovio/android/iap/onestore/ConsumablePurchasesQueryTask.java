/*
 * Runs one consumable-purchases query on the service's worker executor, using the user ID captured
 * when the request was made, and hands the outcome to the caller's listener on the UI thread
 * through ConsumablePurchasesResponseRunnable.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ConsumablePurchasesQueryTask implements Runnable {

    final OneStoreIapServiceImpl outer;
    final String userId;
    final IapQueryPurchasesParams params;
    final IapService.PurchasesResponseListener listener;

    ConsumablePurchasesQueryTask(OneStoreIapServiceImpl outer,
                                 String userId,
                                 IapQueryPurchasesParams params,
                                 IapService.PurchasesResponseListener listener) {
        this.outer = outer;
        this.userId = userId;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Kept only if the query returns without throwing.
        IapResult result = IapResult.newSuccess(
                "Consumable purchases query was successful.");
        List purchases = null;

        try {
            // Query the consumable purchases
            QueryConsumablePurchasesTask task = new QueryConsumablePurchasesTask(
                    outer.client, userId, params.isQueryAllStores());
            purchases = task.call();
        } catch (IapException e) {
            // Purchases stay null here, so the listener gets the error result with no list.
            result = e.getResult();
        }

        // Reached after success or IapException, so the listener hears back in either case.
        UiThreadHelper.runOnUiThread(new ConsumablePurchasesResponseRunnable(this, result, purchases));
    }

}
