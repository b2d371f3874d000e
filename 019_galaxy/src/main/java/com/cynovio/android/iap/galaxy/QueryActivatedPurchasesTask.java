/*
 * Fetches a user's activated purchases through GalaxyIapHelper and records the outcome with
 * IapLogger under the event name QUERY_ACTIVATED_PURCHASES. call() first checks that a user ID is
 * present and that an all-stores query was asked for, and only then asks the helper for the list.
 * Any IapException from the helper is reported and then rethrown unchanged. A success event is
 * logged only when at least one purchase comes back. That event carries each purchase reduced to
 * its product ID and payment ID, serialized as a JSON string.
 */
package com.cynovio.android.iap.galaxy;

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
    private final GalaxyIapHelper helper;
    @Nullable
    private final String userId;
    /**
     * When false, call() rejects the task with FEATURE_NOT_SUPPORTED. The helper is only ever
     * asked with true.
     */
    private final boolean isQueryAllStores;

    QueryActivatedPurchasesTask(@NonNull GalaxyIapHelper helper, @Nullable String userId, boolean isQueryAllStores) {
        this.helper = helper;
        this.userId = userId;
        this.isQueryAllStores = isQueryAllStores;
    }

    @NonNull
    private List<IapPurchase> queryActivatedPurchases(@NonNull String userId, boolean isQueryAllStores)
            throws IapException {
        // A helper failure is logged, reported with its result code, and rethrown as the same
        // object, so the caller sees the helper's original result.
        try {
            return helper.getActivatedPurchases(userId, isQueryAllStores);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query activated purchases: " + exception);
            reportFailure(exception);
            throw exception;
        }
    }

    private void reportSuccess(@NonNull String message, @NonNull List<IapPurchase> purchaseList) {
        // Each purchase becomes a two-key map. For example, two purchases give a JSON array of two
        // objects, each with productId and paymentId.
        final List<Map<String, String>> purchases = new ArrayList<>();
        for (IapPurchase purchase : purchaseList) {
            final Map<String, String> map = new HashMap<>();
            map.put("productId", purchase.getProductId());
            map.put("paymentId", purchase.getPaymentId());
            purchases.add(map);
        }

        final Map<String, String> params = new HashMap<>();
        // If serialization throws, the stack trace is printed and the event is still logged, just
        // without the txtPurchases parameter.
        try {
            params.put("txtPurchases", new Json(purchases).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IapLogger.log(
                helper,
                "QUERY_ACTIVATED_PURCHASES",
                message,
                userId,
                params);
    }

    private void reportFailure(@NonNull IapException exception) {
        // A null exception message is replaced with an empty string before logging.
        IapLogger.log(
                helper,
                "QUERY_ACTIVATED_PURCHASES",
                (exception.getMessage() == null) ? "" : exception.getMessage(),
                userId,
                exception.getResult());
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.\nuserId: " + userId);

        // A missing user ID ends the task with the shared USER_ID_NOT_REGISTERED instance, which
        // is reported before it is thrown.
        if (TextUtil.isEmpty(userId)) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportFailure(exception);
            throw exception;
        }

        // Unlike the other failure paths, this exception is thrown without a reportFailure call,
        // so no log event is written.
        if (!isQueryAllStores) {
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }

        // Query activated purchases.
        List<IapPurchase> purchaseList = queryActivatedPurchases(userId, true);

        IapLog.d(TAG, "Activated purchases query was successful: " + purchaseList);

        // An empty list is returned as is, without a success event.
        if (!purchaseList.isEmpty()) {
            reportSuccess("Activated purchases query was successful(" + purchaseList.size() + " purchases).",
                    purchaseList);
        }

        return purchaseList;
    }
}
