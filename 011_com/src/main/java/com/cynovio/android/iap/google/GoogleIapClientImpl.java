package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.billing.BillingClientApi;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.billing.BillingResults;
import iap.helper.PurchaseHelper;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of IapClient.<br>
 * IapClient에 대한 구현체.<br>
 */
class GoogleIapClientImpl extends AbstractIapClient implements GoogleIapClient, PurchasesUpdatedListener {
    private static final String TAG = "GoogleIapClientImpl";

    /**
     * Product type names accepted by isFeatureSupported, compared ignoring case, and returned by
     * getSupportedProductTypes.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = {
            "CONSUMABLE"
            , "AUTO_RENEWABLE"
            , "CONSUMABLE_AUTO_RENEWABLE"
    };

    @NonNull
    private final BillingClientApi billingClient;
    @NonNull
    private final UpdatedPurchasesListener purchasesUpdatedListener;

    /**
     * Guards purchaseInProgress and pendingTransaction. launchPurchaseFlow sets both on a worker
     * thread, while onPurchasesUpdated and dispose clear them from other threads.
     */
    @NonNull
    private final Object lock = new Object();
    /**
     * True from a successful launch until the next billing callback or dispose. While it is true,
     * a second launch is refused with PURCHASE_IN_PROGRESS.
     */
    private boolean purchaseInProgress = false;
    /**
     * Reservation of the purchase flow in flight. It is attached to the matching result in
     * onPurchasesUpdated and then reset to null.
     */
    @Nullable
    private ReservedTransaction pendingTransaction = null;

    GoogleIapClientImpl(@NonNull Context context, @NonNull MobillClient mobillClient,
                        @NonNull BillingClientApi billingClient,
                        @NonNull UpdatedPurchasesListener purchasesUpdatedListener) {
        super(context, mobillClient);

        this.billingClient = billingClient;
        // Routes every purchase result from the billing library to onPurchasesUpdated in this
        // class.
        this.billingClient.setPurchaseListener(this);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Constructs an IapClient using the information provided.<br>
     * 요청한 정보를 이용하여 IapClient를 생성합니다.<br>
     *
     * @param context                  Application context.<br>애플리케이션 컨텍스트.
     * @param appKey                   Application app key.<br>애플리케이션 앱 키.
     * @param serviceZone              Service zone.<br>서비스 존.
     * @param purchasesUpdatedListener Listener that receives purchase results.<br>구매 결과를 전달받는 리스너.
     */
    public GoogleIapClientImpl(@NonNull Context context,
                               @NonNull String appKey,
                               @NonNull ServiceZone serviceZone,
                               @NonNull UpdatedPurchasesListener purchasesUpdatedListener) {
        // Builds the verification client and the billing client from the context, then delegates
        // to the constructor that takes them directly.
        this(context, createMobillClient(context, appKey, serviceZone),
                new BillingClientApi.Builder(context).build(),
                purchasesUpdatedListener);
    }

    @NonNull
    public static MobillClient createMobillClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // The verification client is tagged with this app's package name, the caller's app key and
        // zone, and the store code "GG".
        MobillClient mobillClient = new MobillClient.Builder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setStoreCode("GG")
                .build();

        String countryCode = resolveCountryCode(context);
        // The acceleration domain is turned on for every country except KR and JP, compared
        // ignoring case. For example, SIM country "us" enables it, "kr" leaves it off, and the
        // fallback "ZZ" enables it.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    @NonNull
    private static String resolveCountryCode(@NonNull Context context) {
        // Tries the SIM country first, then the locale country, then the fixed value "ZZ". The
        // result is therefore never empty, so the KR/JP check above always has a value to compare.
        String code = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(code)) {
            code = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(code)) {
            code = "ZZ";
        }
        return code;
    }

    /**
     * A purchase belongs to the launched flow only if a transaction is pending, the purchase is
     * not yet acknowledged, it has an order id according to PurchaseHelper, it holds exactly one
     * product equal to the reserved product id (case-sensitive), and its account matches. Example:
     * products ["gem_100"] against pending "gem_100" goes on to the account check, while
     * ["gem_100","gem_200"] fails on size.
     */
    private static boolean matchesPendingTransaction(@NonNull Purchase purchase, @Nullable ReservedTransaction pendingTransaction) {
        if (pendingTransaction == null) {
            return false;
        }

        List<String> purchasedProducts = purchase.getProducts();
        if (purchase.isAcknowledged()
                || PurchaseHelper.isPurchasedWithoutOrderId(purchase)
                || purchasedProducts.size() != 1
                || !purchasedProducts.get(0).equals(pendingTransaction.getProductId())) {
            return false;
        }

        return matchesAccount(purchase, pendingTransaction);
    }

    private static boolean matchesAccount(@NonNull Purchase purchase, @NonNull ReservedTransaction pendingTransaction) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            return pendingTransaction.matchesObfuscatedProfileId(accountIdentifiers.getObfuscatedProfileId());
        }
        return false;
    }

    private void notifyPurchasesUpdated(@NonNull IapResult result, @Nullable List<UpdatedPurchase> purchases) {
        // Posts the delivery to the UI thread, so the listener is called there whichever thread
        // produced the result.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onUpdatedPurchases(result, purchases);
            }
        });
    }

    @Override
    @UiThread
    public void setup(@NonNull IapClient.OnSetupFinishedListener listener) {
        // Fails fast unless called on the UI thread. The billing setup result is converted to an
        // IapResult before the caller's listener sees it.
        Validate.runningOnUiThread();

        billingClient.startSetup(new BillingClientApi.SetupListener() {
            @Override
            public void onSetupResult(@NonNull BillingResult billingResult) {
                listener.onSetupFinished(BillingResultConverter.fromBillingResult(billingResult));
            }
        });
    }

    @Override
    @UiThread
    public void dispose() {
        Validate.runningOnUiThread();

        // Reset under the lock so a later launch is not refused by a flow whose result never
        // arrived, and so a concurrent callback sees consistent state.
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingTransaction(null);
        }

        billingClient.dispose();
    }

    /**
     * 요청한 구매 유형이 지원되는 경우 true.<br>
     * Query whether the billing type is supported or not.<br>
     *
     * @param productType In app product type for purchase.
     * @return If the billing type is supported for purchase, TRUE.
     */
    @Override
    public boolean isFeatureSupported(@NonNull String productType) {
        // Match ignores case: "consumable" is supported, while any name not in the array returns
        // false.
        for (String value : SUPPORTED_PRODUCT_TYPES) {
            if (value.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 지원되는 모든 상품 타입 목록을 반환합니다.<br>
     * Return the all supported in app product type list.<br>
     *
     * @return all supported in app product type list.
     */
    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    public String getBillingVersion() {
        return billingClient.getVersion();
    }

    /**
     * Query product list information.<br>
     * 상품 목록 정보를 쿼리합니다.<br>
     *
     * @param productType Type of product to purchase.<br>
     * @param productIds  Product IDs to query product information.<br>
     * @return List of product information.<br>상품 정보 목록.
     * @throws IapException Iap exception.
     */
    @WorkerThread
    @Override
    @NonNull
    public List<SkuDetails> querySkuDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        // Must run off the UI thread because the billing client call waits for its answer.
        Validate.runningNotOnUiThread();

        // Every id in productIds is queried under the single productType given.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(productType).build();

        try {
            return billingClient.querySkuDetails(params);
        } catch (BillingException e) {
            // Billing failures become IapException through BillingResultConverter. An interrupt
            // while waiting is also rethrown as an IapException, so callers handle a single
            // exception type.
            throw BillingExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * Query information of single product.<br>
     * 단일 상품 정보를 쿼리합니다.<br>
     *
     * @param productType Type of product to purchase.<br>
     * @param productId   Product ID to query product information.
     * @return Product information.<br>상품 정보.
     * @throws IapException Iap exception.
     */
    @WorkerThread
    @NonNull
    @Override
    public SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId) throws IapException {
        Validate.runningNotOnUiThread();

        // Queries a one-element list, then searches the results for the id ignoring case. If the
        // id is absent, including when the list comes back empty, the method throws the
        // product-not-registered exception.
        List<SkuDetails> skuDetailsList = querySkuDetails(productType, Collections.singletonList(productId));

        for (SkuDetails skuDetails : skuDetailsList) {
            if (productId.equalsIgnoreCase(skuDetails.getSku())) {
                return skuDetails;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    @WorkerThread
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails, @NonNull ReservedTransaction transaction) {
        Validate.runningNotOnUiThread();

        // Check and set happen in one synchronized block, so two concurrent launches cannot both
        // proceed. The later one gets PURCHASE_IN_PROGRESS with null purchases through the
        // listener, and the first flow's transaction stays stored.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }
            setPendingTransaction(transaction);
            purchaseInProgress = true;
        }

        // Account and profile ids come from the reservation. The profile id is read back in
        // matchesAccount to recognise this flow's purchase.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(transaction.getObfuscatedAccountId())
                .setObfuscatedProfileId(transaction.getObfuscatedProfileId())
                .build();

        // Returns without a result. The outcome arrives asynchronously through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Handles three cases. A success with purchases pairs each purchase with the pending
     * transaction, or with null when it doesn't match. A success with a null list forwards null. A
     * failure forwards one entry with no purchase but the pending transaction, which may itself be
     * null. Example: two purchases where only the first matches give two entries, the first
     * carrying the transaction and the second carrying null. The stored state is cleared on every
     * callback, whichever case applied.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        synchronized (lock) {
            List<UpdatedPurchase> updatedPurchases = null;

            ReservedTransaction pendingTransaction = getPendingTransaction();

            boolean isSuccess = BillingResults.isSuccess(billingResult);
            if (isSuccess && purchases != null) {
                updatedPurchases = new ArrayList<>();

                for (Purchase purchase : purchases) {
                    UpdatedPurchase updatedPurchase;
                    if (matchesPendingTransaction(purchase, pendingTransaction)) {
                        updatedPurchase = new UpdatedPurchase(purchase, pendingTransaction);
                    } else {
                        updatedPurchase = new UpdatedPurchase(purchase, null);
                    }

                    updatedPurchases.add(updatedPurchase);
                }
            } else if (!isSuccess) {
                updatedPurchases = new ArrayList<>();
                updatedPurchases.add(new UpdatedPurchase(null, pendingTransaction));
            }

            setPendingTransaction(null);
            purchaseInProgress = false;

            notifyPurchasesUpdated(BillingResultConverter.fromBillingResult(billingResult), updatedPurchases);
        }
    }

    /**
     * Not synchronized itself. Inside this class it is called while holding lock.
     */
    @VisibleForTesting
    void setPendingTransaction(@Nullable ReservedTransaction pendingTransaction) {
        this.pendingTransaction = pendingTransaction;
    }

    /**
     * Read by onPurchasesUpdated while holding lock, so the value matches the one it then clears.
     */
    @VisibleForTesting
    @Nullable
    ReservedTransaction getPendingTransaction() {
        return pendingTransaction;
    }

    @Override
    @NonNull
    public IapPurchase verifyReservedPurchase(@NonNull Purchase purchase, @NonNull String productId, @NonNull String paymentSeq) throws IapException {
        // Packs the product id, payment sequence, raw purchase JSON and signature, then hands them
        // to the inherited parameter-based verification call.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(productId).setPaymentSequence(paymentSeq)
                .setPurchaseData(purchase.getOriginalJson()).setPurchaseSignature(purchase.getSignature())
                .build();
        return this.verifyReservedPurchase(params);
    }

    @Override
    @NonNull
    public IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, @NonNull String productId,
                                                float price, @NonNull String priceCurrencyCode, @NonNull String userId) throws IapException {
        // Adds the price, currency, user id and the base class's country code to the raw purchase
        // JSON and signature, since no reservation backs this purchase.
        UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(productId)
                .setPurchaseData(purchase.getOriginalJson()).setPurchaseSignature(purchase.getSignature())
                .setPrice(price).setPriceCurrencyCode(priceCurrencyCode).setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();
        return this.verifyUnreservedPurchase(params);
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Returns purchases of the given type as reported by the billing client, with failures
            // converted as in querySkuDetails.
            return billingClient.queryPurchases(productType);
        } catch (BillingException e) {
            throw BillingExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Purchase> queryPurchases(@NonNull String productType, @NonNull Predicate<Purchase> predicate) throws IapException {
        Validate.runningNotOnUiThread();

        List<Purchase> matchedPurchases = new ArrayList<>();
        // Filters the single-argument overload's result, keeping the original order and calling
        // the predicate once per purchase. If nothing matches, an empty list is returned.
        for (Purchase purchase : this.queryPurchases(productType)) {
            if (predicate.test(purchase)) {
                matchedPurchases.add(purchase);
            }
        }
        return matchedPurchases;
    }

    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // The purchase is identified to the billing client only by its purchase token.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        try {
            billingClient.acknowledgePurchase(params);
        } catch (BillingException e) {
            throw BillingExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // Consumption is identified by the purchase token alone, and failures or interrupts are
        // rethrown as IapException.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        try {
            billingClient.consumePurchase(params);
        } catch (BillingException e) {
            throw BillingExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }
}
