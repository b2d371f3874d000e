/*
 * Returns the user's consumable purchases after first replaying pending ones. call() requires a
 * non-empty user ID and runs a ReprocessPurchasesTask for the "inapp" type synchronously on the
 * same thread. It then asks OneStoreManager for consumable purchases, using the user ID as the
 * service account ID. A missing user ID and any store failure are logged under
 * QUERY_CONSUMABLE_PURCHASES and rethrown. A non-empty result is logged with product and payment
 * IDs.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.Json;
import com.cynovio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryConsumablePurchasesTask extends IapTask<List<IapPurchase>> {
    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final OneStoreManager serviceHelper;
    @Nullable
    private final String userId;
    private final boolean queryAllStores;

    QueryConsumablePurchasesTask(@NonNull OneStoreManager iapServiceHelper, @Nullable String userId,
            boolean queryAllStores) {
        this.serviceHelper = iapServiceHelper;
        this.userId = userId;
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    private List<IapPurchase> queryConsumablePurchases(@NonNull String serviceAccountId,
            boolean queryAllStores) throws IapException {
        try {
            return serviceHelper.queryConsumablePurchases(serviceAccountId, queryAllStores);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logFailure(e);
            throw e;
        }
    }

    /**
     * Each purchase contributes only its productId and paymentId to the txtPurchases JSON. A
     * JSONException prints its stack trace, and the event is then logged without that entry.
     */
    private void logResult(@NonNull String message, @NonNull List<IapPurchase> purchaseList) {
        List<Map<String, String>> resultsList = new ArrayList<>();
        for (IapPurchase purchase : purchaseList) {
            Map<String, String> purchaseMap = new HashMap<>();
            purchaseMap.put("productId", purchase.getProductId());
            purchaseMap.put("paymentId", purchase.getPaymentId());
            resultsList.add(purchaseMap);
        }

        Map<String, String> extraMap = new HashMap<>();
        try {
            extraMap.put("txtPurchases", new Json(resultsList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PurchaseLogger.log(serviceHelper, "QUERY_CONSUMABLE_PURCHASES", message, userId, extraMap);
    }

    private void logFailure(@NonNull IapException e) {
        PurchaseLogger.log(serviceHelper, "QUERY_CONSUMABLE_PURCHASES", e.getMessage(), userId, e.getResult());
    }

    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task." +
                "\nuserId: " + userId);

        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure(e);
            throw e;
        }

        // The reprocessing runs before the query and its return value is discarded. If it throws,
        // the exception leaves call() and the query below never runs.
        ReprocessPurchasesTask reprocessPurchasesTask = new ReprocessPurchasesTask(serviceHelper, "inapp", userId);
        reprocessPurchasesTask.call();

        List<IapPurchase> consumablePurchaseList;
        consumablePurchaseList = queryConsumablePurchases(userId, queryAllStores);
        IapLog.d(TAG, "Consumable purchases query was successful: " + consumablePurchaseList);

        // Empty results are returned without a log event.
        if (!consumablePurchaseList.isEmpty()) {
            logResult("Consumable purchases query was successful(" + consumablePurchaseList.size() + " purchases).", consumablePurchaseList);
        }

        return consumablePurchaseList;
    }
}
