/*
 * Fetches the purchases the store reports as activated for the current user. call() requires a
 * non-empty user ID and queryAllStores set to true. It then asks OneStoreManager for the
 * purchases, passing the user ID as the service account ID. Failures from the user check and from
 * the store query are logged under QUERY_ACTIVATED_PURCHASES and rethrown. A non-empty result is
 * logged with each purchase's product and payment IDs as JSON.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.Json;
import com.cynovio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryActivatedPurchasesTask extends IapTask<List<IapPurchase>> {
    private static final String TAG = "QueryActivatedPurchasesTask";

    @NonNull
    private final OneStoreManager serviceHelper;
    @Nullable
    private final String userId;
    private final boolean queryAllStores;

    QueryActivatedPurchasesTask(@NonNull OneStoreManager iapServiceHelper, @Nullable String userId,
            boolean queryAllStores) {
        this.serviceHelper = iapServiceHelper;
        this.userId = userId;
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    private List<IapPurchase> queryActivatedPurchases(@NonNull String serviceAccountId,
            boolean queryAllStores) throws IapException {
        try {
            return serviceHelper.queryActivatedPurchases(serviceAccountId, queryAllStores);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logFailure(e);
            throw e;
        }
    }

    /**
     * Builds one map per purchase holding only productId and paymentId, then serialises the list
     * into the txtPurchases extra. If JSON serialisation fails, the stack trace is printed and the
     * event is still logged, just without that extra.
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

        PurchaseLogger.log(serviceHelper, "QUERY_ACTIVATED_PURCHASES", message, userId, extraMap);
    }

    private void logFailure(@NonNull IapException e) {
        // A null exception message is replaced by an empty string before logging.
        String message = e.getMessage() == null ? "" : e.getMessage();
        PurchaseLogger.log(serviceHelper, "QUERY_ACTIVATED_PURCHASES", message, userId, e.getResult());
    }

    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task." +
                "\nuserId: " + userId);

        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure(e);
            throw e;
        }

        // With queryAllStores false the task stops here with FEATURE_NOT_SUPPORTED. Unlike the
        // user ID failure above, this one is not passed to PurchaseLogger.
        if (!queryAllStores) {
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }

        List<IapPurchase> activatedPurchaseList;
        activatedPurchaseList = queryActivatedPurchases(userId, queryAllStores);
        IapLog.d(TAG, "Activated purchases query was successful: " + activatedPurchaseList);

        // An empty result is returned without a log event, so only queries that found purchases
        // appear in the purchase log.
        if (!activatedPurchaseList.isEmpty()) {
            logResult("Activated purchases query was successful(" +
                    activatedPurchaseList.size() + " purchases).", activatedPurchaseList);
        }

        return activatedPurchaseList;
    }
}
