/*
 * Runs a consumable-purchases query on the service executor and hands the outcome back on the UI
 * thread. QueryConsumablePurchasesTask does the blocking work through the shared serviceHelper,
 * honouring the params' queryAllStores flag. The result and list are wrapped in a
 * ConsumablePurchasesResponseRunnable, which calls the listener stored here.
 */
package com.cynovio.android.iap.galaxy;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ConsumablePurchasesQueryTask implements Runnable {
    final String                      userId;
    final IapQueryPurchasesParams params;
    final IapService.PurchasesResponseListener   listener;

    final private GalaxyIapServiceImpl outer;

    ConsumablePurchasesQueryTask(GalaxyIapServiceImpl outer, String userId,
                                 IapQueryPurchasesParams params, IapService.PurchasesResponseListener listener) {
        this.outer  = outer;
        this.userId = userId;

        this.params   = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Starts as success and is replaced by the exception's result when the query throws
        // IapException; in that case purchases stays null.
        IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");

        List purchases = null;
        try {
            purchases = new QueryConsumablePurchasesTask(outer.serviceHelper, userId,
                    params.isQueryAllStores()).call();
        } catch (IapException exception) {
            result = exception.getResult();
        }

        UiThreadHelper.runOnUiThread(new ConsumablePurchasesResponseRunnable(this, result, purchases));
    }
}
