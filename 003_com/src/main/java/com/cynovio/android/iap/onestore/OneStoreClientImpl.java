/*
 * Implements the ONE store client by passing product queries, purchase queries, acknowledge,
 * consume and the login and update flows to a billing client, and turning its BillingException and
 * InterruptedException into IapException. A purchase flow is tracked by a lock-guarded flag and a
 * pending PaymentTransaction. launchPurchaseFlow sets both; the billing client's
 * onPurchasesUpdated callback matches the returned purchases against the pending transaction,
 * clears both and forwards the results to the listener on the UI thread. setup and dispose must
 * run on the UI thread, while the blocking queries, acknowledge and consume check that they are
 * not on it.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.onestore.v19.billing.BillingException;
import com.cynovio.android.iap.onestore.v19.transaction.PaymentTransaction;
import com.cynovio.android.iap.onestore.v19.util.DeveloperPayloadUtil;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import torvinex.DeveloperPayload;

final class OneStoreClientImpl extends AbstractIapClient implements OneStoreClient, PurchasesUpdatedListener {

    /**
     * Only consumable products are supported; isFeatureSupported compares against this list
     * case-insensitively.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = {
        "CONSUMABLE"
    };

    /**
     * Owned by this instance: the constructor registers this object as its purchase listener, and
     * dispose releases it.
     */
    @NonNull
    private final com.cynovio.android.iap.onestore.v19.billing.BillingClient billingClient;
    @NonNull
    private final UpdatedPurchasesListener purchasesUpdatedListener;
    /**
     * Guards purchaseInProgress and pendingTransaction, which launchPurchaseFlow,
     * onPurchasesUpdated and dispose may write from different threads.
     */
    @NonNull
    private final Object lock = new Object();
    /**
     * True from launchPurchaseFlow until the next onPurchasesUpdated or dispose; a second launch
     * in that window is answered with PURCHASE_IN_PROGRESS instead of starting another flow.
     */
    private boolean purchaseInProgress = false;
    /**
     * Transaction of the flow in progress; onPurchasesUpdated uses it to attach transaction info
     * to the matching purchase and then resets it to null.
     */
    @Nullable
    private PaymentTransaction pendingTransaction = null;

    /**
     * Takes its collaborators directly so they can be injected; registering this object as the
     * billing listener here means every purchase result reaches onPurchasesUpdated.
     */
    @VisibleForTesting
    OneStoreClientImpl(@NonNull Context context, @NonNull MobillClient mobillClient,
                              @NonNull com.cynovio.android.iap.onestore.v19.billing.BillingClient billingClient,
                              @NonNull UpdatedPurchasesListener purchasesUpdatedListener) {
        super(context, mobillClient);

        this.billingClient = billingClient;
        this.billingClient.setPurchasesUpdatedListener(this);

        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Builds the mobill client from the app key and service zone, creates a default billing
     * client, and hands both to the injectable constructor.
     */
    public OneStoreClientImpl(@NonNull Context context, @NonNull String appKey,
                       @NonNull ServiceZone serviceZone, @NonNull UpdatedPurchasesListener purchasesUpdatedListener) {
        this(context, createMobillClient(context, appKey, serviceZone),
            new com.cynovio.android.iap.onestore.v19.billing.BillingClient.Builder(context).build(), purchasesUpdatedListener);
    }

    private static MobillClient createMobillClient(@NonNull Context context,
                                                   @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        MobillClient mobillClient = new MobillClient.Builder()
            .setPackageName(context.getPackageName())
            .setAppKey(appKey)
            .setServiceZone(serviceZone)
            .setStoreCode("ONESTORE")
            .build();

        final String simCountry = getSimCountry(context);
        // The country check ignores case, so a SIM country of "us" turns the acceleration domain
        // on and "kr" leaves it off; the "ZZ" fallback also turns it on.
        if (!("KR".equalsIgnoreCase(simCountry) || "JP".equalsIgnoreCase(simCountry))) {
            // KR, JP 가 아닌 경우에는 가속 도메인을 사용하도록 한다.
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    /**
     * Tries the SIM country, then the locale country, then "ZZ", and returns the first value that
     * TextUtil does not treat as empty.
     */
    @NonNull
    private static String getSimCountry(@NonNull Context context) {
        String country;

        // SIM CARD 의 국가 코드
        country = TelephonyInfo.getSimCountryIso(context);
        if (!TextUtil.isEmpty(country)) {
            return country;
        }

        // SIM CARD 가 없는 경우에는 Locale 기준으로 판단
        country = LocaleUtil.getCountry();
        if (!TextUtil.isEmpty(country)) {
            return country;
        }

        return "ZZ";
    }

    /**
     * A purchase is linked to the pending flow only if it is unacknowledged, has the same product
     * ID (compared case-sensitively) and carries the same payment sequence in its developer payload.
     */
    private static boolean isUpdatedPurchase(@NonNull PurchaseData purchaseData, @Nullable PaymentTransaction transaction) {
        if (transaction == null) {
            return false;
        }

        // An acknowledged purchase is never linked, so only a purchase that has not yet been
        // acknowledged gets the transaction.
        if (purchaseData.isAcknowledged()) {
            return false;
        }

        if (!purchaseData.getProductId().equals(transaction.getProductId())) {
            return false;
        }

        return isSamePayload(purchaseData, transaction);
    }

    private static boolean isSamePayload(@NonNull PurchaseData purchaseData, @Nullable PaymentTransaction transaction) {
        if (transaction == null) {
            return false;
        }

        // If the payload is not valid JSON or has bad Base64, the purchase is treated as
        // unrelated, and the callback does not fail.
        try {
            final DeveloperPayload developerPayload = DeveloperPayloadUtil.parseDeveloperPayload(purchaseData.getDeveloperPayload());
            return transaction.getPaymentSeq().equals(developerPayload.getPaymentSeq());
        } catch (JSONException ignored) {
        } catch (DeveloperPayloadUtil.BadBase64Exception ignored) {
        }

        return false;
    }

    @Override
    @UiThread
    public void setup(@NonNull final IapClient.OnSetupFinishedListener listener) {
        Validate.runningOnUiThread();

        billingClient.startSetup(new com.cynovio.android.iap.onestore.v19.billing.BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult iapResult) {
                // The billing result is converted with OneStoreResults, so the listener sees this
                // library's result codes.
                listener.onSetupFinished(OneStoreResults.toIapResult(iapResult));
            }
        });
    }

    @Override
    @UiThread
    public void dispose() {
        Validate.runningOnUiThread();

        // Clearing the flag lets a later launchPurchaseFlow start even if no purchase callback
        // arrived before disposal.
        synchronized (lock) {
            purchaseInProgress = false;
        }

        billingClient.dispose();
    }

    @Override
    public boolean isFeatureSupported(@NonNull String productType) {
        // The only entry is CONSUMABLE, so "consumable" returns true and any other type returns
        // false.
        for (String supportedProductType : SUPPORTED_PRODUCT_TYPES) {
            if (supportedProductType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @NonNull
    @Override
    public String getBillingApiVersion() {
        return billingClient.getVersion();
    }

    @WorkerThread
    @Override
    @NonNull
    public List<ProductDetail> queryProductDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        // The call blocks on the billing client, so it refuses the UI thread; an interruption is
        // wrapped as an IapException.
        Validate.runningNotOnUiThread();

        final ProductDetailsParams params = ProductDetailsParams.newBuilder()
            .setProductIdList(productIds)
            .setProductType(productType)
            .build();

        try {
            return billingClient.queryProductDetails(params);
        } catch (BillingException e) {
            throw new IapException(OneStoreResults.toIapResult(e));
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @NonNull
    @Override
    public ProductDetail queryProductDetail(@NonNull String productType, @NonNull String productId) throws IapException {
        Validate.runningNotOnUiThread();

        // Queries a single ID, then returns the detail whose ID matches ignoring case; an empty or
        // non-matching list becomes a product-not-registered error.
        final List<ProductDetail> productDetails = queryProductDetails(productType, Collections.singletonList(productId));
        for (ProductDetail productDetail : productDetails) {
            if (productId.equalsIgnoreCase(productDetail.getProductId())) {
                return productDetail;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    @WorkerThread
    @NonNull
    @Override
    public List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            return billingClient.queryPurchases(productType);
        } catch (BillingException e) {
            throw OneStoreExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity,
                                   @NonNull ProductDetail productDetail,
                                   @NonNull PaymentTransaction transaction) throws IapException {
        // The check and the set happen under one lock, so two concurrent launches cannot both
        // start; the rejected caller gets its result through the listener, and nothing is thrown.
        synchronized (lock) {
            if (purchaseInProgress) {
                // A purchase is already in progress.
                notifyUpdatedPurchases(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            pendingTransaction = transaction;
            purchaseInProgress = true;
        }

        final PurchaseFlowParams params;
        try {
            // The payload carries the app key and the payment sequence; isSamePayload reads the
            // payment sequence back to link the store purchase to this transaction.
            params = PurchaseFlowParams.newBuilder()
                .setProductId(productDetail.getProductId())
                .setProductName(productDetail.getTitle())
                .setProductType(productDetail.getType())
                .setDeveloperPayload(DeveloperPayloadUtil.createDeveloperPayload(getAppKey(), transaction.getPaymentSeq()))
                .build();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }

        // The outcome of the flow arrives later through onPurchasesUpdated, not as a return value.
        billingClient.launchPurchaseFlow(activity, params);
    }

    @WorkerThread
    @Override
    public void showLoginFlow(@NonNull Activity activity) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Blocks until the login flow finishes; BillingException and interruption are mapped
            // the same way as in the queries.
            billingClient.launchLoginFlow(activity);
        } catch (BillingException e) {
            throw OneStoreExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @WorkerThread
    @Override
    public void showUpdateOrInstallFlow(@NonNull Activity activity) throws IapException {
        try {
            billingClient.launchUpdateOrInstallFlow(activity);
        } catch (BillingException e) {
            throw OneStoreExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public PurchaseData acknowledgePurchase(@NonNull PurchaseData purchaseData) throws IapException {
        Validate.runningNotOnUiThread();

        final AcknowledgeParams params = AcknowledgeParams.newBuilder()
            .setPurchaseData(purchaseData)
            .build();

        try {
            // BillingException is mapped through OneStoreExceptions, so the caller's exception
            // carries the converted result code and message.
            return billingClient.acknowledgePurchase(params);
        } catch (BillingException e) {
            throw OneStoreExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * Posts the listener call to the UI thread, so results reach the listener there whatever
     * thread calls this, including the billing callback.
     */
    @VisibleForTesting
    void notifyUpdatedPurchases(@NonNull final com.cynovio.android.iap.IapResult result,
                                @Nullable final List<UpdatedPurchase> updatedPurchases) {
        // Notify to UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                purchasesUpdatedListener.onUpdatedPurchases(result, updatedPurchases);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(IapResult result, @Nullable List<PurchaseData> purchaseDataList) {
        // Each returned purchase is wrapped; only a purchase matching the pending transaction
        // carries it, and the others carry null. On failure, or when the list is null, the
        // listener gets null. For example, with gem_100 pending under seq 7, an unacknowledged
        // gem_100 whose payload seq is 7 gets the transaction, while a gem_50 in the same list
        // gets null.
        synchronized (lock) {
            List<UpdatedPurchase> updatedPurchases = null;
            if (result.isSuccess() && purchaseDataList != null) {
                updatedPurchases = new ArrayList<>();

                for (PurchaseData purchaseData : purchaseDataList) {
                    if (isUpdatedPurchase(purchaseData, pendingTransaction)) {
                        updatedPurchases.add(new UpdatedPurchase(purchaseData, pendingTransaction));
                    } else {
                        updatedPurchases.add(new UpdatedPurchase(purchaseData, null));
                    }
                }
            }

            // Cleared on every callback, success or failure, so the next launch is allowed.
            purchaseInProgress = false;
            pendingTransaction = null;

            // Posted while the lock is held, but the listener itself runs later on the UI thread.
            notifyUpdatedPurchases(OneStoreResults.toIapResult(result), updatedPurchases);
        }
    }

    @Override
    public PurchaseData consumePurchase(@NonNull PurchaseData purchaseData) throws IapException {
        // Blocks and maps errors in the same way as acknowledgePurchase.
        Validate.runningNotOnUiThread();

        final ConsumeParams params = ConsumeParams.newBuilder()
            .setPurchaseData(purchaseData)
            .build();

        try {
            return billingClient.consumePurchase(params);
        } catch (BillingException e) {
            throw OneStoreExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }
}
