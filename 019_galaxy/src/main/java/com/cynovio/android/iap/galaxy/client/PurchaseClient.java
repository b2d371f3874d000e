/*
 * Wraps the Samsung IAP helper so that queries for owned purchases, product details and
 * consumption run as blocking calls, while payments stay asynchronous. The constructor reads the
 * app's manifest meta-data to choose the SDK operation mode and whether the error and
 * purchase-success dialogs appear, and keeps those settings for later calls. getOwnedPurchases,
 * getProducts and consumePurchase each start an SDK request and then wait on a per-call lock, for
 * at most timeoutMillis, until the SDK callback records a result. Timeouts, interruptions and
 * failure results become GalaxyStoreException. requestPayment instead reports through the
 * PurchaseUpdatedListener given to the constructor, and dispose releases the helper.
 */
package com.cynovio.android.iap.galaxy.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection helper for Galaxy Store network.
 */
public class PurchaseClient {

    private static final String TAG = "PurchaseClientHelper";

    /**
     * Manifest meta-data keys, read through PackageManager with GET_META_DATA. If the
     * operation-mode key is missing, setOperationMode is never called. If a dialog key is missing,
     * that dialog flag is false.
     */
    private static final String OPERATION_MODE_KEY = "com.pridalio.sdk.iap.galaxy.operation_mode";
    private static final String ERROR_DIALOG_ENABLED_KEY = "com.pridalio.sdk.iap.galaxy.error_dialog_enabled";
    private static final String PURCHASE_SUCCESS_DIALOG_ENABLED_KEY = "com.pridalio.sdk.iap.galaxy.purchase_success_dialog_enabled";

    /**
     * Only these two exact strings change the operation mode. Any other string, and any value that
     * is not a String, leaves the helper's mode as it was.
     */
    private static final String TEST_MODE_VALUE = "OPERATION_MODE_TEST";
    private static final String TEST_FAILURE_MODE_VALUE = "OPERATION_MODE_TEST_FAILURE";

    @NonNull
    private final Context context;

    @NonNull
    private final IapHelper iapHelper;

    /**
     * Passed to startPayment on every requestPayment. It stays false when IapHelper.getInstance
     * returned null, because the constructor then skips the meta-data reads.
     */
    private boolean isSuccessDialogEnabled;

    @NonNull
    private final PurchaseUpdatedListener purchaseUpdatedListener;

    /**
     * Upper bound for each blocking wait: 30 * 1000 = 30000 ms. A request whose callback has not
     * arrived by then is reported as CODE_ERROR_1011.
     */
    private final long timeoutMillis = 30 * 1000; // 30 sec

    /**
     * The purchase updated listener.
     */
    public interface PurchaseUpdatedListener {

        /**
         * The response receiver for the actions.
         *
         * @param errorResult {@link GalaxyStoreResult} with the error details.
         * @param purchaseData {@link PurchaseData} data of the newly purchased product.
         */
        void onPurchaseUpdated(@NonNull GalaxyStoreResult errorResult, @Nullable PurchaseData purchaseData);
    }

    /**
     * Constructor.
     *
     * @param context Application context.
     * @param listener The response receiver for the actions.
     */
    public PurchaseClient(@NonNull Context context, @NonNull PurchaseUpdatedListener listener) {
        this.context = context;
        this.purchaseUpdatedListener = listener;

        // Every SDK call in this class goes through this helper. The settings below are applied
        // only when it is non-null.
        iapHelper = IapHelper.getInstance(context);

        if (iapHelper != null) {
            String operationMode = getOperationMode(context);
            // A string that matches neither value falls through both branches without calling
            // setOperationMode.
            if (!TextUtil.isEmpty(operationMode)) {
                if (operationMode.equals(TEST_MODE_VALUE)) {
                    iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
                } else if (operationMode.equals(TEST_FAILURE_MODE_VALUE)) {
                    iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE);
                }
            }

            // The error-dialog flag is pushed into the helper once here, whereas the
            // success-dialog flag is stored and passed to each payment in requestPayment.
            iapHelper.setShowErrorDialog(isErrorDialogEnabled(context));
            isSuccessDialogEnabled = isPurchaseSuccessDialogEnabled(context);
        }
    }

    /**
     * Reads the error-dialog flag from the app's own manifest meta-data. A missing package,
     * missing meta-data or a missing key each give false. Bundle.getBoolean also yields false when
     * the key holds a non-boolean value.
     */
    private boolean isErrorDialogEnabled(@NonNull Context context) {
        ApplicationInfo applicationInfo;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) {
            return false;
        }

        if (applicationInfo.metaData.get(ERROR_DIALOG_ENABLED_KEY) == null) {
            return false;
        }

        return applicationInfo.metaData.getBoolean(ERROR_DIALOG_ENABLED_KEY);
    }

    /**
     * Same lookup as isErrorDialogEnabled, but for the success-dialog key. Any lookup failure
     * gives false, so the SDK success dialog stays off unless the manifest sets the key to true.
     */
    private boolean isPurchaseSuccessDialogEnabled(@NonNull Context context) {
        ApplicationInfo applicationInfo;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        Bundle metaData = applicationInfo.metaData;

        if (metaData == null) {
            return false;
        }

        if (applicationInfo.metaData.get(PURCHASE_SUCCESS_DIALOG_ENABLED_KEY) == null) {
            return false;
        }

        return applicationInfo.metaData.getBoolean(PURCHASE_SUCCESS_DIALOG_ENABLED_KEY);
    }

    /**
     * Returns the operation-mode value only when it is stored as a String. A missing package,
     * missing meta-data, an absent key or any other value type gives null, which the constructor
     * treats as no mode change.
     */
    @Nullable
    private String getOperationMode(@NonNull Context context) {
        ApplicationInfo applicationInfo;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Bundle metaData = applicationInfo.metaData;

        if (metaData == null) {
            return null;
        }

        Object stage = applicationInfo.metaData.get(OPERATION_MODE_KEY);
        if (stage instanceof String) {
            return String.valueOf(stage);
        }
        return null;
    }


    /**
     * Copies each ProductVo field into a GalaxyStoreProduct one to one. getProducts calls it only
     * for entries whose type matches the requested group.
     */
    private GalaxyStoreProduct toProduct(@NonNull ProductVo itemVo) {
        return new GalaxyStoreProduct.Builder()
                .setProductId(itemVo.getItemId())
                .setProductName(itemVo.getItemName())
                .setPrice(itemVo.getItemPrice())
                .setPriceString(itemVo.getItemPriceString())
                .setCurrencyUnit(itemVo.getCurrencyUnit())
                .setCurrencyCode(itemVo.getCurrencyCode())
                .setProductDesc(itemVo.getItemDesc())
                .setProductType(itemVo.getType())
                .setConsumable(itemVo.getIsConsumable())
                .setShowStartDate(itemVo.getShowStartDate())
                .setShowEndDate(itemVo.getShowEndDate())
                .setProductImageUrl(itemVo.getItemImageUrl())
                .setProductDownloadUrl(itemVo.getItemDownloadUrl())
                .setReserved1(itemVo.getReserved1())
                .setReserved2(itemVo.getReserved2())
                .build();
    }

    /**
     * Maps a product type name to the group string that getProducts compares with each
     * ProductVo.getType(). For example, AUTO_RENEWABLE and CONSUMABLE_AUTO_RENEWABLE both give
     * subscription, while CONSUMABLE and any unrecognised type, including an empty string, give
     * item.
     */
    @NonNull
    private String getProductGroup(@NonNull String productType) {
        switch (productType) {
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return "subscription";
            case "CONSUMABLE":
            default:
                return "item";
        }
    }

    private static void log(@NonNull String message) {
    }

    /**
     * Gets the owned purchases list.
     *
     * @param galaxyProductType This type of product.
     * @return the owned purchases list.
     */
    public List<PurchaseData> getOwnedPurchases(@NonNull final String galaxyProductType) throws GalaxyStoreException {
        // Each call creates its own lock and result holders, so concurrent queries share no state.
        // The one-element arrays let the anonymous callback, which can capture only effectively
        // final locals, write the result and the completion flag back for the waiting thread.
        final Object lock = new Object();
        final List<PurchaseData> purchases = new ArrayList<>();
        final GalaxyStoreResult[] errors = new GalaxyStoreResult[1];
        final boolean[] done = new boolean[1];
        done[0] = false;

        boolean value = iapHelper.getOwnedList(
                galaxyProductType,
                new OnGetOwnedListListener() {
                    @Override
                    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedProductVoList) {
                        // Results are written under the same lock the caller waits on, so once the
                        // caller wakes it sees purchases, errors[0] and done[0] together.
                        synchronized (lock) {

                            /* Check Error */
                            if (errorVo != null) {
                                // A result is recorded on every callback. Whether it counts as a
                                // failure is decided by isFailure() after the wait.
                                errors[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                            } else {
                                errors[0] = new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "Result is null.");
                            }

                            // A null list adds nothing, so a query that returns no owned products
                            // yields an empty list. Here the builder never sets orderId, the image
                            // and download URLs, the reserved fields, verifyUrl or udpSignature,
                            // so they stay null on owned-purchase entries.
                            if (ownedProductVoList != null) {
                                for (OwnedProductVo itemVo : ownedProductVoList) {
                                    PurchaseData purchaseData = new PurchaseData.Builder()
                                            .setProductId(itemVo.getItemId())
                                            .setProductName(itemVo.getItemName())
                                            .setPrice(itemVo.getItemPrice())
                                            .setPriceString(itemVo.getItemPriceString())
                                            .setCurrencyCode(itemVo.getCurrencyCode())
                                            .setCurrencyUnit(itemVo.getCurrencyUnit())
                                            .setProductDesc(itemVo.getItemDesc())
                                            .setProductType(itemVo.getType())
                                            .setConsumable(itemVo.getIsConsumable())
                                            .setPaymentId(itemVo.getPaymentId())
                                            .setPurchaseId(itemVo.getPurchaseId())
                                            .setPurchaseDate(itemVo.getPurchaseDate())
                                            .setPassThroughParam(itemVo.getPassThroughParam())
                                            .setReceipt(itemVo.getJsonString())
                                            .build();

                                    purchases.add(purchaseData);
                                }
                            }

                            // done is set only after the list is filled, so a caller that sees
                            // done as true also sees every purchase.
                            done[0] = true;

                            lock.notifyAll();
                        }
                    }
                }
        );

        // If getOwnedList returns false, the SDK registered no request to wait for, so the call
        // fails at once with CODE_ERROR_UNKNOWN.
        if (value) {
            synchronized (lock) {
                try {
                    // If the callback ran before this thread took the lock, the wait is skipped.
                    // Otherwise the thread waits until notifyAll or until timeoutMillis passes;
                    // waiting releases the lock so the callback can enter.
                    if (!done[0]) {
                        // Await result
                        lock.wait(timeoutMillis);
                    }

                    // If done is still false after the wait, no callback arrived within 30000 ms.
                    // The exception message carries the requested product type.
                    if (!done[0]) { // Time out
                        throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_1011, galaxyProductType + " Query failure" + ": Timed out after"));
                    }

                    // Equivalent to errors[0] != null && errors[0].isFailure().
                    if (!(errors[0] == null || !errors[0].isFailure())) {
                        throw new GalaxyStoreException(errors[0]);
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait becomes CODE_ERROR_1009 with the interruption's message,
                    // or an empty message when it has none.
                    throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_1009, e.getMessage() == null ? "" : e.getMessage()));
                }
            }

            // Reached only after a non-failure result. It returns the same list instance the
            // callback filled.
            return purchases;
        } else {
            throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "getOwnedList request failed"));
        }
    }

    /**
     * Requests a payment.
     *
     * @param paymentParams {@link PaymentParams} with parameters of the payment.
     */
    public void requestPayment(@NonNull PaymentParams paymentParams) {
        // Unlike the queries, payment does not block. The outcome reaches purchaseUpdatedListener
        // from the SDK callback, and isSuccessDialogEnabled decides whether the SDK shows its
        // success dialog.
        boolean value = iapHelper.startPayment(paymentParams.getItemId(),
                paymentParams.getPassThroughParam(),
                isSuccessDialogEnabled,
                new OnPaymentListener() {
                    @Override
                    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                        // errorResult is never null when the listener runs. purchaseData is null
                        // whenever the SDK passes no PurchaseVo, so listeners must check the
                        // result before using the data.
                        GalaxyStoreResult errorResult;
                        PurchaseData purchaseData = null;

                        if (errorVo != null) {
                            errorResult = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                        } else {
                            errorResult = new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "Result is null.");
                        }

                        // Unlike the owned-purchase mapping, this one also fills the order ID,
                        // image and download URLs, verify URL, signature and reserved fields.
                        if (purchaseVo != null) {
                            purchaseData = new PurchaseData.Builder()
                                    .setProductId(purchaseVo.getItemId())
                                    .setProductName(purchaseVo.getItemName())
                                    .setPrice(purchaseVo.getItemPrice())
                                    .setPriceString(purchaseVo.getItemPriceString())
                                    .setCurrencyUnit(purchaseVo.getCurrencyUnit())
                                    .setCurrencyCode(purchaseVo.getCurrencyCode())
                                    .setProductDesc(purchaseVo.getItemDesc())
                                    .setProductType(purchaseVo.getType())
                                    .setConsumable(purchaseVo.getIsConsumable())
                                    .setPaymentId(purchaseVo.getPaymentId())
                                    .setPurchaseId(purchaseVo.getPurchaseId())
                                    .setOrderId(purchaseVo.getOrderId())
                                    .setPurchaseDate(purchaseVo.getPurchaseDate())
                                    .setPassThroughParam(purchaseVo.getPassThroughParam())
                                    .setProductImageUrl(purchaseVo.getItemImageUrl())
                                    .setProductDownloadUrl(purchaseVo.getItemDownloadUrl())
                                    .setVerifyUrl(purchaseVo.getVerifyUrl())
                                    .setUdpSignature(purchaseVo.getUdpSignature())
                                    .setReserved1(purchaseVo.getReserved1())
                                    .setReserved2(purchaseVo.getReserved2())
                                    .setReceipt(purchaseVo.getJsonString())
                                    .build();
                        }

                        purchaseUpdatedListener.onPurchaseUpdated(errorResult, purchaseData);
                    }
                });

        // When the SDK refuses the request outright, the listener is called directly on the
        // calling thread, with CODE_ERROR_UNKNOWN and no purchase data.
        if (!value) {
            GalaxyStoreResult errorResult = new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "startPayment request failed");

            purchaseUpdatedListener.onPurchaseUpdated(errorResult, null);
        }
    }

    /**
     * Gets product details.
     *
     * @param productIds the list of IDs of products.
     * @throws GalaxyStoreException if fails to get the list of product details.
     * @return the list of product details.
     */
    @WorkerThread
    @NonNull
    public List<GalaxyStoreProduct> getProducts(@NonNull final String galaxyProductType, @NonNull List<String> productIds) throws GalaxyStoreException {
        // Uses the same per-call lock, result holders and wait protocol as getOwnedPurchases.
        final Object lock = new Object();
        final List<GalaxyStoreProduct> products = new ArrayList<>();
        final GalaxyStoreResult[] errors = new GalaxyStoreResult[1];
        final boolean[] done = new boolean[1];
        done[0] = false;

        // Joins the IDs into one comma-separated string for the SDK and then drops the trailing
        // comma: [a, b] builds a,b, and is trimmed to a,b. An empty list gives an empty string and
        // skips the trim.
        StringBuilder allIds = new StringBuilder();
        for (String productId : productIds) {
            allIds.append(productId);
            allIds.append(",");
        }
        if (allIds.length() > 0) {
            allIds.setLength(allIds.length() - 1);
        }

        // Products whose type differs from this group are dropped, so the result can hold fewer
        // entries than productIds. For example, AUTO_RENEWABLE maps to subscription, so a returned
        // ProductVo whose type is item is skipped.
        final String productFullGroup = getProductGroup(galaxyProductType);

        iapHelper.getProductsDetails(allIds.toString(), new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productVoList) {
                synchronized (lock) {
                    if (errorVo != null) {
                        errors[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                    } else {
                        errors[0] = new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "Result is null.");
                    }

                    if (productVoList != null && !productVoList.isEmpty()) {
                        for (ProductVo itemVo : productVoList) {
                            String productGroup = itemVo.getType();

                            if (productFullGroup.equals(productGroup)) {
                                products.add(toProduct(itemVo));
                            }
                        }
                    }

                    done[0] = true;

                    // notify is enough here because the calling thread is the only one that can be
                    // waiting on this per-call lock.
                    lock.notify();
                }
            }
        });

        // The wait is skipped if the callback already finished and is otherwise bounded by
        // timeoutMillis. If done is still false afterwards, the call throws CODE_ERROR_1011.
        synchronized (lock) {
            try {
                if (!done[0]) {
                    // Await result
                    lock.wait(timeoutMillis);
                }

                if (!done[0]) {
                    throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_1011, galaxyProductType + " Query failure" + ": Timed out after"));
                }

                // Throws only when a result was recorded and isFailure() reports it; otherwise the
                // filtered products are returned.
                if (!(errors[0] == null || !errors[0].isFailure())) {
                    throw new GalaxyStoreException(errors[0]);
                }
            } catch (InterruptedException e) {
                throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_1009, e.getMessage() == null ? "" : e.getMessage()));
            }
        }

        return products;
    }

    /**
     * Consumes the purchase.
     *
     * @param purchaseData {@link PurchaseData} data of the purchase.
     * @throws GalaxyStoreException If the consume fails.
     */
    @WorkerThread
    public void consumePurchase(@NonNull PurchaseData purchaseData) throws GalaxyStoreException {
        log("Consume purchase.");

        // The method blocks for up to timeoutMillis, so the thread check runs before any request
        // starts.
        Validate.runningNotOnUiThread();

        final Object lock = new Object();
        final GalaxyStoreResult[] errors = new GalaxyStoreResult[1];
        final boolean[] done = new boolean[1];
        done[0] = false;

        // Only the purchase ID of the given PurchaseData is sent to the SDK.
        boolean value = iapHelper.consumePurchasedItems(
                purchaseData.getPurchaseId(),
                new OnConsumePurchasedItemsListener() {
                    @Override
                    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVoList) {
                        synchronized (lock) {
                            if (errorVo != null) {
                                errors[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                            } else {
                                errors[0] = new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "Result is null.");
                            }

                            // Only the first entry is inspected, which fits the single purchase ID
                            // sent. Any other status replaces the recorded result. For example,
                            // status 2 with text S gives CODE_ERROR_UNKNOWN with message 2:S,
                            // while status 0 or 4 keeps the result built from errorVo.
                            if (consumeVoList != null && !consumeVoList.isEmpty()) {
                                ConsumeVo consumeVo = consumeVoList.get(0);

                                // Status 0 (consumed) and 4 (already consumed) are accepted
                                if (consumeVo.getStatusCode() != 0 && consumeVo.getStatusCode() != 4) {
                                    errors[0] = new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, consumeVo.getStatusCode() + ":" + consumeVo.getStatusString());
                                }
                            }

                            done[0] = true;

                            lock.notifyAll();
                        }
                    }
                }
        );

        // If consumePurchasedItems returns false, the call fails at once without waiting.
        if (value) {
            synchronized (lock) {
                try {
                    if (!done[0]) {
                        // Await result
                        lock.wait(timeoutMillis);
                    }

                    if (!done[0]) { // Time out
                        throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_1011, "consume purchase failure" + ": Timed out after"));
                    }

                    if (!(errors[0] == null || !errors[0].isFailure())) {
                        throw new GalaxyStoreException(errors[0]);
                    }
                } catch (InterruptedException e) {
                    throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_1009, e.getMessage() == null ? "" : e.getMessage()));
                }
            }
        } else {
            throw new GalaxyStoreException(new GalaxyStoreResult(GalaxyStoreResult.CODE_ERROR_UNKNOWN, "consumePurchasedItems request failed"));
        }
    }

    /**
     * Disposes the purchase client helper.
     */
    @UiThread
    public void dispose() {
        log("Disposing the purchase client.");

        // The thread check runs before release. Every other method here calls through iapHelper,
        // so call dispose only after those calls have finished.
        Validate.runningOnUiThread();

        iapHelper.dispose();
    }
}
