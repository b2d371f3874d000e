package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.cynovio.stubs.AmazonAppstoreStandIn;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in: the Amazon Appstore SDK's entry point. Each request returns its RequestId at once and
 * is answered later, on the store's own thread, through the registered PurchasingListener, from
 * the store that {@link AmazonAppstoreStandIn} keeps in memory.
 */
public final class PurchasingService {

    /** The stand-in store is a test store: its purchases are sandbox purchases. */
    public static boolean IS_SANDBOX_MODE = true;

    private static final ExecutorService STORE_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "amazon-appstore");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        answer(() -> listener.onUserDataResponse(new UserDataResponse(id, AmazonAppstoreStandIn.userData())));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        answer(() -> listener.onProductDataResponse(new ProductDataResponse(id,
                AmazonAppstoreStandIn.products(skus), AmazonAppstoreStandIn.unavailable(skus))));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        answer(() -> listener.onPurchaseResponse(AmazonAppstoreStandIn.purchase(id, sku)));
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        answer(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                AmazonAppstoreStandIn.userData(), AmazonAppstoreStandIn.unfulfilledReceipts())));
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            AmazonAppstoreStandIn.fulfill(receiptId);
        }
    }

    private static void answer(Runnable response) {
        STORE_THREAD.execute(() -> {
            if (listener != null) {
                response.run();
            }
        });
    }
}
