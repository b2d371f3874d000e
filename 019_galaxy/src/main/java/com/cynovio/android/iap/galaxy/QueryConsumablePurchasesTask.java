/*
 * Fetches a user's consumable purchases after first re-verifying any pending "item" purchases, and
 * records the outcome with IapLogger under QUERY_CONSUMABLE_PURCHASES. call() checks for a user
 * ID, then runs ReprocessPurchasesTask synchronously, and only afterwards asks GalaxyIapHelper for
 * the purchase list. Because of this order, purchases that reprocessing verifies can appear in the
 * query that follows. Helper failures are reported and rethrown. A success event listing product
 * and payment IDs is logged only for a non-empty result.
 */
package com.cynovio.android.iap.galaxy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryConsumablePurchasesTask extends IapTask<List<IapPurchase>> {

    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final GalaxyIapHelper helper;
    @Nullable
    private final String userId;
    /**
     * Passed unchanged to the helper; unlike the activated-purchases task, false is accepted here.
     */
    private final boolean isQueryAllStores;

    QueryConsumablePurchasesTask(@NonNull GalaxyIapHelper helper, @Nullable String userId, boolean isQueryAllStores) {
        this.helper = helper;
        this.userId = userId;
        this.isQueryAllStores = isQueryAllStores;
    }

    @NonNull
    private List<IapPurchase> queryConsumablePurchases(@NonNull String userId, boolean isQueryAllStores)
            throws IapException {
        // A helper failure is logged, reported, and rethrown unchanged to the caller.
        try {
            return helper.getConsumablePurchases(userId, isQueryAllStores);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            reportFailure(exception);
            throw exception;
        }
    }

    private void reportSuccess(@NonNull String message, @NonNull List<IapPurchase> purchaseList) {
        // Each purchase maps to its productId and paymentId; for example, three purchases give a
        // JSON array of three objects.
        final List<Map<String, String>> purchases = new ArrayList<>();
        for (IapPurchase purchase : purchaseList) {
            final Map<String, String> map = new HashMap<>();
            map.put("productId", purchase.getProductId());
            map.put("paymentId", purchase.getPaymentId());
            purchases.add(map);
        }

        final Map<String, String> params = new HashMap<>();
        // If serialization fails, the event is still logged, only without txtPurchases.
        try {
            params.put("txtPurchases", new Json(purchases).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IapLogger.log(
                helper,
                "QUERY_CONSUMABLE_PURCHASES",
                message,
                userId,
                params);
    }

    private void reportFailure(@NonNull IapException exception) {
        IapLogger.log(
                helper,
                "QUERY_CONSUMABLE_PURCHASES",
                (exception.getMessage() == null) ? "" : exception.getMessage(),
                userId,
                exception.getResult());
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.\nuserId: " + userId);

        // TextUtils.isEmpty is true for both null and "". Either case ends the task with
        // USER_ID_NOT_REGISTERED after reporting it.
        if (TextUtils.isEmpty(userId)) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportFailure(exception);
            throw exception;
        }

        // Reprocess purchases.
        new ReprocessPurchasesTask(helper, "item", userId).call();

        // Query consumable purchases.
        List<IapPurchase> purchaseList = queryConsumablePurchases(userId, isQueryAllStores);

        IapLog.d(TAG, "Consumable purchases query was successful: " + purchaseList);

        // An empty list returns without a success event.
        if (!purchaseList.isEmpty()) {
            reportSuccess("Consumable purchases query was successful(" + purchaseList.size() + " purchases).",
                    purchaseList);
        }

        return purchaseList;
    }
}
