/*
 * Implements the HUAWEI IAP client on top of BillingClient, passing a MobillClient to the parent
 * class. Product queries, owned-purchase queries and consumption block, so they are refused on the
 * UI thread, and they turn BillingException and InterruptedException into IapException. A purchase
 * first claims a single in-flight slot under a lock and records the caller's PaymentTransaction.
 * It then builds a developer payload holding the payment sequence and launches the billing
 * purchase flow. The later onPurchaseResult callback matches the returned purchase's payload
 * against that transaction, clears the slot and hands the outcome to the listener via
 * UiThreadHelper.
 */
package com.cynovio.android.iap.huawei;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.huawei.billing.BillingClient;
import com.cynovio.android.iap.huawei.billing.BillingException;
import com.cynovio.android.iap.huawei.billing.BillingResult;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;
import com.cynovio.android.iap.huawei.transaction.PaymentTransaction;
import com.cynovio.android.iap.huawei.util.DeveloperPayloadUtil;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import payload.DeveloperPayload;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Purchase results arrive asynchronously through onPurchaseResult. Only one purchase may be in
 * flight at a time.
 */
public final class HuaweiIapClientImpl extends AbstractIapClient implements HuaweiIapClient, BillingClient.PurchaseFinishedListener {
    private static final String LOG_TAG = "HuaweiIapClientImpl";

    /**
     * The only product type reported as supported. isFeatureSupported compares against it ignoring
     * case, and getSupportedProductTypes returns this array itself.
     */
    private static final String[] CONSUMABLE_TYPES = new String[] { "CONSUMABLE" };

    /**
     * The billing wrapper that does all store work; the constructor registers this instance as its
     * purchase listener.
     */
    @NonNull
    private final BillingClient billingClient;
    /**
     * Every purchase outcome, including the in-progress rejection, reaches this listener through
     * notifyPurchaseUpdated.
     */
    @NonNull
    private final HuaweiIapClient.PurchaseUpdatedListener purchaseUpdatedListener;

    /**
     * Guards purchaseInProgress and pendingTransaction. purchase() sets both, and
     * onPurchaseResult clears both.
     */
    @NonNull
    private final Object lock = new Object();
    /**
     * Set when purchase() claims the slot and cleared in onPurchaseResult; a purchase() call while
     * it is true gets PURCHASE_IN_PROGRESS through the listener.
     */
    private boolean purchaseInProgress = false;
    /**
     * Transaction of the purchase in flight, compared with the returned purchase's payload; null
     * when nothing is pending.
     */
    @Nullable
    private PaymentTransaction pendingTransaction = null;

    /**
     * Takes ready-made clients, so tests can supply their own BillingClient and MobillClient.
     */
    @VisibleForTesting
    HuaweiIapClientImpl(@NonNull Context context, @NonNull MobillClient mobillClient, @NonNull BillingClient billingClient, @NonNull HuaweiIapClient.PurchaseUpdatedListener purchaseUpdatedListener) {
        super(context, mobillClient);

        this.billingClient = billingClient;
        // From here on, every purchase result from billingClient comes back through
        // onPurchaseResult.
        this.billingClient.setPurchaseListener(this);

        this.purchaseUpdatedListener = purchaseUpdatedListener;
    }

    /**
     * Builds the MobillClient from the app key and service zone and creates a default
     * BillingClient, then delegates to the constructor above.
     */
    HuaweiIapClientImpl(@NonNull Context context,
                        @NonNull String appKey,
                        @NonNull ServiceZone serviceZone,
                        @NonNull HuaweiIapClient.PurchaseUpdatedListener purchaseUpdatedListener) {
        this(context,
                createMobillClient(context, appKey, serviceZone),
                new BillingClient.BillingClientBuilder(context).build(),
                purchaseUpdatedListener);
    }

    @NonNull
    private static MobillClient createMobillClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // The store code is fixed to HUAWEI, and the package name is read from the running app's
        // context.
        MobillClient mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("HUAWEI")
                .setServiceZone(serviceZone)
                .build();

        // The country only decides the acceleration-domain flag below. For example, a SIM country
        // of "kr" matches KR ignoring case and leaves the flag unset, while "US" or the fallback
        // "ZZ" turns it on.
        String countryCode = resolveCountryCode(context);

        // Outside KR and JP the acceleration domain is used.
        if (!"KR".equalsIgnoreCase(countryCode) &&
                !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    @NonNull
    private static String resolveCountryCode(@NonNull Context context) {
        // The SIM country is preferred, then the locale's country. If both are empty, the result
        // is "ZZ".
        String countryCode = TelephonyInfo.getSimCountryIso(context);

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }
        return countryCode;
    }

    /**
     * Matches a returned purchase to the pending transaction by decoding its developer payload and
     * comparing payment sequences. A payload that fails JSON parsing or Base64 decoding counts as
     * a mismatch rather than an error, so the purchase is still reported, only without a
     * transaction.
     */
    private static boolean isSameTransaction(@NonNull SignedPurchase purchase, @Nullable PaymentTransaction transaction) {
        if (transaction == null) {
            return false;
        }

        try {
            DeveloperPayload developerPayload = DeveloperPayloadUtil.parsePayload(purchase.getDeveloperPayload());

            return transaction.getPaymentSeq().equals(developerPayload.getPaymentSeq());

        } catch (JSONException e) {
            // ignore exception

        } catch (DeveloperPayloadUtil.BadBase64Exception e) {
            // ignore exception
        }

        return false;
    }

    @Override
    @UiThread
    public void setup(@NonNull final IapClient.OnSetupFinishedListener listener) {
        IapLog.d(LOG_TAG, "startSetup()");

        // Must be called on the UI thread.
        Validate.runningOnUiThread();

        // Setup finishes asynchronously; the listener receives the billing result mapped to an
        // IapResult.
        billingClient.init(new BillingClient.SetupFinishedListener() {
            @Override
            public void onInitResult(@NonNull BillingResult billingResult) {
                IapLog.d(LOG_TAG, "onSetupFinished() result = " + billingResult);

                listener.onSetupFinished(IapResultConverter.fromBillingResult(billingResult));
            }
        });
    }

    @Override
    public void dispose() {
        IapLog.d(LOG_TAG, "dispose()");

        // Must be called on the UI thread.
        Validate.runningOnUiThread();

        billingClient.dispose();
    }

    @Override
    public boolean isFeatureSupported(@NonNull String productType) {
        IapLog.d(LOG_TAG, "isSupportedProductType() productType = " + productType);
        // Because case is ignored, "consumable" and "Consumable" both return true, and any other
        // string returns false.
        for (String consumableType : CONSUMABLE_TYPES) {
            if (consumableType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        IapLog.d(LOG_TAG, "getSupportedProductTypes()");
        return CONSUMABLE_TYPES;
    }

    @Override
    public int getApiVersion() {
        return billingClient.getApiVersion();
    }

    @NonNull
    @Override
    @WorkerThread
    public List<ProductInfo> queryProducts(final int priceType, @NonNull final List<String> productIds) throws IapException {
        // This is a blocking query, so calls from the UI thread are refused before it starts.
        ensureNotOnUiThread();

        try {
            return billingClient.queryProducts(priceType, productIds);

        } catch (BillingException e) {
            // Billing failures keep their response code through the converter, while an interrupt
            // during the wait becomes its own IapException.
            throw BillingExceptionConverter.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @NonNull
    @Override
    @WorkerThread
    public ProductInfo queryProduct(int priceType, @NonNull String productId) throws IapException {
        ensureNotOnUiThread();

        // A one-element list is queried, but the result is still searched by product id. For
        // example, asking for "gem_10" when the list is empty or holds other ids ends in the
        // product-not-registered exception.
        List<ProductInfo> productInfos = queryProducts(priceType, Collections.singletonList(productId));
        for (ProductInfo productInfo : productInfos) {
            if (productId.equals(productInfo.getProductId())) {
                return productInfo;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    @Override
    public void purchase(@NonNull final Activity activity, @NonNull final ProductInfo productInfo, @NonNull final PaymentTransaction developerData)
            throws IapException {

        // The check and the claim happen atomically under the lock. A competing second call sees
        // the flag and is answered through the listener with a null purchase instead of an
        // exception.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyPurchaseUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // The transaction is stored before the flow launches, so onPurchaseResult can compare
            // the returned payload against it whenever the result arrives.
            pendingTransaction = developerData;
            purchaseInProgress = true;
        }

        try {
            // The payload is built from the app key and the payment sequence; isSameTransaction
            // later reads that sequence back from the returned purchase.
            String payload = DeveloperPayloadUtil.createPayload(getAppKey(), developerData.getPaymentSeq());

            // This starts the purchase UI; the outcome does not come back here but later through
            // onPurchaseResult.
            billingClient.launchPurchaseFlow(activity, productInfo.getPriceType(), productInfo.getProductId(), payload);

        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);

        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    @Override
    @WorkerThread
    public List<SignedPurchase> queryPurchases(final int priceType) throws IapException {
        ensureNotOnUiThread();

        try {
            // Returns the billing client's owned purchases for the given price type without
            // filtering.
            return billingClient.queryOwnedPurchases(priceType);

        } catch (BillingException e) {
            throw BillingExceptionConverter.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull final SignedPurchase purchase) throws IapException {
        ensureNotOnUiThread();

        try {
            // Consumption is identified only by the purchase token.
            billingClient.consume(purchase.getPurchaseToken());

        } catch (BillingException e) {
            throw BillingExceptionConverter.toIapException(e);

        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public void onPurchaseResult(@NonNull BillingResult billingResult, @Nullable SignedPurchase purchase) {
        // Holding the same lock as purchase() means reading pendingTransaction and clearing the
        // slot cannot interleave with a new purchase claiming it.
        synchronized (lock) {
            IapResult result = IapResultConverter.fromBillingResult(billingResult);
            HuaweiIapClient.UpdatedPurchase updatedPurchase = null;
            // A purchase is reported only on success with a non-null purchase; in every other case
            // the listener gets the mapped result with a null UpdatedPurchase.
            if (billingResult.isSuccess() && purchase != null) {
                PaymentTransaction transaction = null;
                // The pending transaction is attached only when the payment sequences match. For
                // example, an unrelated purchase arriving while another is pending still yields an
                // UpdatedPurchase, but with a null transaction.
                if (isSameTransaction(purchase, pendingTransaction)) {
                    transaction = pendingTransaction;
                }

                updatedPurchase = new HuaweiIapClient.UpdatedPurchase(purchase, transaction);
            }

            // 결제가 끝났으므로 보류중인 거래 정보를 리셋한다.
            pendingTransaction = null;
            purchaseInProgress = false;

            notifyPurchaseUpdated(result, updatedPurchase);
        }
    }

    private void notifyPurchaseUpdated(@NonNull final IapResult result, @Nullable final HuaweiIapClient.UpdatedPurchase updatedPurchase) {
        // Each listener notification is handed to UiThreadHelper.runOnUiThread, whichever thread
        // delivered the billing result.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HuaweiIapClientImpl.this.purchaseUpdatedListener.onPurchaseUpdated(result, updatedPurchase);
            }
        });
    }

    /**
     * A separate, test-visible method that wraps the Validate check used by every blocking call.
     */
    @VisibleForTesting
    void ensureNotOnUiThread() {
        Validate.runningNotOnUiThread();
    }
}
