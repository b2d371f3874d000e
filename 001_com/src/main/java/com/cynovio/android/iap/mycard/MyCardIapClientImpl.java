/*
 * Implements the MyCard in-app purchase client: catalog, reservation, verification and purchase
 * queries go to a MyCardMobillClient on a worker thread, and MobillException failures are rethrown
 * as IapException. A purchase runs in a fixed order: reservePurchase gets the auth code,
 * launchPurchase stores a pending transaction and opens MyCardProxyActivity, and the outcome comes
 * back as a local PURCHASES_UPDATED broadcast that handlePurchaseUpdate turns into a listener
 * callback on the UI thread. startSetup must run first so the receiver is registered, and dispose
 * unregisters it. The lock object guards purchaseInProgress and pendingTransaction, while
 * cachedProducts is guarded by its own monitor.
 */
package com.cynovio.android.iap.mycard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductConverter;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseConverter;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MyCardMobillClient;
import com.cynovio.android.iap.mobill.MyCardMobillReservation;
import com.cynovio.android.iap.mobill.MyCardMobillReservationParams;
import com.cynovio.android.iap.mobill.MyCardMobillVerificationParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import mycard.helper.MyCardIapHelper;

public final class MyCardIapClientImpl implements MyCardIapClient {

    private static final String LOG_TAG = "MyCardIapClientImpl";

    /**
     * Only consumables are accepted; isSupportedProductType compares case-insensitively against
     * this array, so "consumable" also matches, and getSupportedProductTypes returns this same
     * array instance.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = {"CONSUMABLE"};

    @NonNull
    private final Context context;

    @NonNull
    private final MyCardMobillClient mobillClient;

    @NonNull
    private final LocalBroadcastManager localBroadcastManager;

    @NonNull
    private final PurchaseUpdatedListener purchaseUpdatedListener;

    /**
     * Last product list fetched by queryProducts, replaced whole on each successful query and left
     * as is when a query fails; the list itself is the monitor for every access.
     */
    @NonNull
    private final List<IapProduct> cachedProducts = new ArrayList<>();

    /**
     * Monitor for purchaseInProgress and pendingTransaction, which launchPurchase,
     * handlePurchaseUpdate and dispose each read or write inside synchronized blocks on it.
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * Set once launchPurchase has started the proxy activity and cleared by handlePurchaseUpdate
     * or dispose; while set, another launchPurchase is answered with
     * MyCardResults.purchaseInProgress instead of a second screen.
     */
    private boolean purchaseInProgress = false;

    /**
     * Reservation data for the purchase now on screen; handlePurchaseUpdate attaches it to a
     * successful result and then clears it whatever the outcome.
     */
    @Nullable
    private MyCardTransaction pendingTransaction = null;

    /**
     * Receives the purchase result broadcasts while registered, that is between startSetup and
     * dispose.
     */
    @NonNull
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePurchaseUpdate(intent);
        }
    };

    /**
     * Takes its collaborators directly so tests can supply their own Mobill client and broadcast
     * manager.
     */
    @VisibleForTesting
    public MyCardIapClientImpl(
            @NonNull Context context,
            @NonNull MyCardMobillClient mobillClient,
            @NonNull LocalBroadcastManager broadcastManager,
            @NonNull PurchaseUpdatedListener purchaseUpdatedListener) {
        this.context = context;
        this.mobillClient = mobillClient;
        this.localBroadcastManager = broadcastManager;
        this.purchaseUpdatedListener = purchaseUpdatedListener;
    }

    /**
     * Builds the real Mobill client for the app key and zone and uses the broadcast manager
     * instance for the context.
     */
    public MyCardIapClientImpl(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull ServiceZone serviceZone,
            @NonNull PurchaseUpdatedListener purchaseUpdatedListener) {
        this(context,
                MyCardMobillClient.create(createMobillClient(context, appKey, serviceZone)),
                LocalBroadcastManager.getInstance(context),
                purchaseUpdatedListener
        );
    }

    /**
     * Configures the Mobill client with store code "MYCARD", then enables the acceleration domain
     * unless the resolved country is KR or JP, compared case-insensitively: SIM country "kr"
     * leaves it off, while "tw" or the "ZZ" fallback turns it on.
     */
    @NonNull
    private static MobillClient createMobillClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        MobillClient mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("MYCARD")
                .setServiceZone(serviceZone)
                .build();
        final String countryCode = resolveCountryCode(context);
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            // Activate acceleration api domain for not KR and JP region.
            mobillClient.setEnabledAccelerationDomain(true);
        }
        return mobillClient;
    }

    /**
     * Prefers the SIM country, falls back to the locale country when that is empty, and returns
     * "ZZ" when both are empty, so the caller never gets an empty value.
     */
    @NonNull
    private static String resolveCountryCode(@NonNull Context context) {
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        return TextUtil.isEmpty(countryCode) ? "ZZ" : countryCode;
    }

    /**
     * The action string must match the one used by whoever broadcasts the purchase result, or
     * handlePurchaseUpdate is never reached.
     */
    private void registerPurchaseReceiver() {
        final IntentFilter filter = new IntentFilter("com.cynovio.android.iap.mycard.PURCHASES_UPDATED");
        localBroadcastManager.registerReceiver(purchaseReceiver, filter);
    }

    private void unregisterPurchaseReceiver() {
        localBroadcastManager.unregisterReceiver(purchaseReceiver);
    }

    /**
     * Posts to the UI thread so the listener always runs there, whether called from launchPurchase
     * on a worker thread or from the broadcast receiver.
     */
    private void notifyPurchaseResult(@NonNull IapResult result, @Nullable MyCardUpdatedPurchase purchase) {
        UiThreadHelper.runOnUiThread(() -> purchaseUpdatedListener.onPurchasesUpdated(result, purchase));
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public String getAppKey() {
        return mobillClient.getAppKey();
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    /**
     * Must be called on the UI thread; setup is only the receiver registration, so it reports
     * success at once without any network call.
     */
    @Override
    public void startSetup(@NonNull IapClient.OnSetupFinishedListener listener) {
        IapLog.d(LOG_TAG, "Starting setup.");
        Validate.runningOnUiThread();
        registerPurchaseReceiver();
        listener.onSetupFinished(IapResult.newSuccess());
    }

    /**
     * Clears the in-flight purchase state under the lock before unregistering, so a later
     * launchPurchase is not refused; the listener is not told about a purchase dropped this way.
     */
    @Override
    public void dispose() {
        IapLog.d(LOG_TAG, "dispose()");
        Validate.runningOnUiThread();
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingTransaction(null);
        }
        unregisterPurchaseReceiver();
    }

    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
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
    public String getSdkVersion() {
        // The version comes from the Mobill client and needs the context to resolve it.
        return mobillClient.getBillingApiVersion(context);
    }

    /**
     * Runs on a worker thread and holds the cachedProducts monitor through the network call, so
     * concurrent queryCachedProduct calls wait for it. Each result is converted to IapProduct
     * first and the cache is swapped only after the whole list converts; a MobillException leaves
     * the previous cache in place.
     */
    @NonNull
    @Override
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        Validate.runningNotOnUiThread();
        List<IapProduct> list = new ArrayList<>();
        synchronized (cachedProducts) {
            try {
                List<MobillProductDetails> mobillProducts = mobillClient.queryProductDetails(params);
                for (MobillProductDetails productDetails : mobillProducts) {
                    list.add(IapProductConverter.toProduct(productDetails));
                }
                cachedProducts.clear();
                cachedProducts.addAll(list);
            } catch (MobillException e) {
                throw IapExceptions.newException(e);
            }
        }
        return list;
    }

    /**
     * Uses the cache when it is non-empty and otherwise queries the server, then returns the first
     * product whose ID equals productId exactly, or throws newProductNotRegistered. With an empty
     * cache and ID "gem_100", a fresh query runs and "gem_100" must be in its result.
     */
    @NonNull
    @Override
    public IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId) throws IapException {
        Validate.runningNotOnUiThread();
        Validate.runningNotOnUiThread();
        List<IapProduct> products;
        synchronized (cachedProducts) {
            // queryProducts locks cachedProducts again on this same thread, which works because
            // Java monitors are reentrant; the copy lets the search run outside the lock without
            // seeing a later refresh.
            products = cachedProducts.isEmpty() ? queryProducts(params) : new ArrayList<>(cachedProducts);
        }
        List<IapProduct> matchProducts = new ArrayList<>();
        for (IapProduct product : products) {
            if (productId.equals(product.getProductId())) {
                matchProducts.add(product);
            }
        }
        if (!matchProducts.isEmpty()) {
            return matchProducts.get(0);
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * Runs on a worker thread. If a purchase is already showing, the listener receives
     * purchaseInProgress and nothing else changes; otherwise the reservation is stored as the
     * pending transaction before the screen opens, so a result broadcast always finds it.
     */
    @Override
    public void launchPurchase(@NonNull Activity activity, @NonNull IapReservation iapReservation, boolean testMode) {
        Validate.runningNotOnUiThread();
        synchronized (lock) {
            if (purchaseInProgress) {
                IapLog.d(LOG_TAG, "Purchase is in progress");
                notifyPurchaseResult(MyCardResults.purchaseInProgress, null);
                return;
            }
            // This transaction will be removed before PurchaseUpdatedListener.onPurchasesUpdated() call.
            final MyCardTransaction transaction = MyCardTransaction.newBuilder()
                    .setProductId(iapReservation.getProductId())
                    .setProductType(iapReservation.getProductType())
                    .setAccessToken(iapReservation.getAccessToken())
                    .setAuthCode(iapReservation.getAuthCode())
                    .build();

            // Start the purchase screen
            setPendingTransaction(transaction);
            // The extras hand the reservation's auth code and the test flag to
            // MyCardProxyActivity.
            final Intent intent = new Intent(activity, MyCardProxyActivity.class);
            intent.putExtra("auth_code", iapReservation.getAuthCode());
            intent.putExtra("test_mode", testMode);
            activity.startActivity(intent);
            // The flag is set inside the same locked block, so handlePurchaseUpdate cannot clear
            // it before it is set.
            this.purchaseInProgress = true;
        }
    }

    /**
     * Reserves on the server and checks that product ID, payment sequence, access token and auth
     * code are all non-empty, in that order, throwing the constant for the first one missing;
     * product type and user ID are taken from the params, not from the response.
     */
    @NonNull
    @Override
    public IapReservation reservePurchase(MyCardMobillReservationParams params) throws IapException {
        Validate.runningNotOnUiThread();
        MyCardMobillReservation mobillReservation;
        try {
            mobillReservation = this.mobillClient.reservePurchase(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        String productId = mobillReservation.getProductId();
        String paymentSeq = mobillReservation.getPaymentSequence();
        String accessToken = mobillReservation.getAccessToken();
        String authCode = mobillReservation.getAuthCode();
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }
        if (TextUtil.isEmpty(paymentSeq)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }
        if (TextUtil.isEmpty(accessToken)) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }
        if (TextUtil.isEmpty(authCode)) {
            throw MyCardExceptions.NULL_AUTH_CODE;
        }

        return IapReservation.newBuilder()
                .setProductType(params.getProductType())
                .setProductId(productId)
                .setPaymentSeq(paymentSeq)
                .setAccessToken(accessToken)
                .setUserId(params.getUserId())
                .setAuthCode(authCode)
                .setExtras(mobillReservation.getExtras())
                .build();
    }

    /**
     * The verified Mobill purchase is converted by MyCardIapHelper, and a MobillException is
     * rethrown as IapException.
     */
    @NonNull
    @Override
    public IapPurchase verifyPurchase(MyCardMobillVerificationParams params) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            return MyCardIapHelper.toIapPurchase(this.mobillClient.verifyPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @NonNull
    @Override
    public List<IapPurchase> queryConsumablePurchases(@NonNull final QueryConsumablePurchasesParams params) throws IapException {
        Validate.runningNotOnUiThread();
        List<IapPurchase> purchases = new ArrayList<>();
        try {
            List<MobillPurchase> mobillPurchases = mobillClient.queryConsumablePurchases(params);
            for (MobillPurchase purchase : mobillPurchases) {
                purchases.add(IapPurchaseConverter.toPurchase(purchase));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
        return purchases;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> queryActivatedPurchases(@NonNull final QueryActivatedPurchasesParams params) throws IapException {
        Validate.runningNotOnUiThread();
        List<IapPurchase> purchases = new ArrayList<>();
        try {
            List<MobillPurchase> mobillPurchases = mobillClient.queryActivatedPurchases(params);
            for (MobillPurchase purchase : mobillPurchases) {
                purchases.add(IapPurchaseConverter.toPurchase(purchase));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
        return purchases;
    }

    @VisibleForTesting
    void handlePurchaseUpdate(@Nullable Intent intent) {
        synchronized (lock) {
            IapResult billingResult;
            MyCardUpdatedPurchase updatedPurchase = null;
            if (intent != null) {
                // A broadcast without response_code is treated as code 6.
                int resultCode = intent.getIntExtra("response_code", 6);
                String debugMessage = intent.getStringExtra("response_message");
                billingResult = new IapResult(resultCode, debugMessage);
                if (billingResult.isSuccess()) {
                    String purchaseJson = intent.getStringExtra("purchase_data");
                    MyCardTransaction transaction = getPendingTransaction();
                    if (purchaseJson == null || transaction == null) {
                        billingResult = MyCardResults.noData;
                    } else {
                        try {
                            MyCardPurchaseResult mobillPurchase = new MyCardPurchaseResult(purchaseJson);
                            updatedPurchase = MyCardUpdatedPurchase
                                    .newBuilder()
                                    .setPurchase(mobillPurchase)
                                    .setTransaction(getPendingTransaction())
                                    .build();
                        } catch (JSONException e) {
                            billingResult = MyCardResults.errorResult(e);
                        }
                    }
                }
            } else {
                billingResult = MyCardResults.noData;
            }
            // Cleared on every path, failures included, so the next launchPurchase is accepted.
            setPendingTransaction(null);
            purchaseInProgress = false;
            // Called while the lock is held, but the listener itself runs later on the UI thread.
            notifyPurchaseResult(billingResult, updatedPurchase);
        }
    }

    /**
     * Package-private for tests; in this class every call happens while holding lock.
     */
    void setPendingTransaction(@Nullable MyCardTransaction transaction) {
        this.pendingTransaction = transaction;
    }

    @Nullable
    MyCardTransaction getPendingTransaction() {
        return pendingTransaction;
    }
}
