/*
 * Implements the Amazon in-app purchase client by sending store calls to a BillingClient, remote
 * reservation lookups to a ReservationQueryClient, and local bookkeeping to a reservation DAO and
 * a purchase-status DAO. A purchase starts in startPurchase on a worker thread, which records a
 * PurchaseTransaction and launches the billing flow. The BillingClient then calls
 * onPurchaseResponse, since this object registers itself as its listener. That method pairs the
 * receipt with the pending transaction, resets the state and posts the result to the UI thread.
 * The lock field guards purchaseInProgress and currentTransaction, which setup, dispose,
 * startPurchase and onPurchaseResponse share. The worker-thread query and database methods turn
 * billing, interruption, database and server exceptions into IapException.
 */
package com.cynovio.android.iap.amazon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cynovio.android.CoreManager;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.amazon.billing.BillingClient;
import com.cynovio.android.iap.amazon.billing.BillingException;
import com.cynovio.android.iap.amazon.billing.BillingResponse;
import com.cynovio.android.iap.amazon.billing.BillingResponses;
import com.cynovio.android.iap.amazon.billing.BillingResults;
import com.cynovio.android.iap.amazon.database.AmazonIapDatabaseException;
import com.cynovio.android.iap.amazon.database.DatabaseManager;
import com.cynovio.android.iap.amazon.database.PurchaseStatusDao;
import com.cynovio.android.iap.amazon.database.PurchasesDatabase;
import com.cynovio.android.iap.amazon.database.ReservationDao;
import com.cynovio.android.iap.amazon.transaction.BaseTransaction;
import com.cynovio.android.iap.amazon.transaction.PurchaseTransaction;
import com.cynovio.android.iap.amazon.util.AmazonIapHelper;
import com.cynovio.android.iap.amazon.util.PurchaseFlowKeyGenerator;
import com.cynovio.android.iap.mobill.LatestReservationQuery;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.ReservationByReceiptQuery;
import com.cynovio.android.iap.mobill.ReservationQueryClient;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link AmazonIapClient} 구현 클래스.
 */
public final class AmazonIapClientImpl extends AbstractIapClient implements AmazonIapClient, BillingClient.PurchaseListener {
    private static final String LOG_TAG = "AmazonIapClientImpl";

    /**
     * Matched ignoring case by isFeatureSupported, so "consumable" is also accepted. Every
     * other product type is reported as unsupported.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = new String[]{
            "CONSUMABLE",
    };

    /**
     * Also handed to the superclass; this class uses it directly for the by-receipt and
     * latest-reservation server lookups.
     */
    @NonNull
    private final ReservationQueryClient mobillClient;
    @NonNull
    private final BillingClient billingClient;
    @NonNull
    private final ReservationDao reservationDao;
    @NonNull
    private final PurchaseStatusDao purchaseStatusDao;
    /**
     * Receives every purchase outcome, both successes and failures; notifyPurchasesUpdated posts
     * each call through UiThreadHelper.runOnUiThread.
     */
    @NonNull
    private final PurchaseUpdateListener purchasesUpdatedListener;

    /**
     * Guarded by lock. It is true from a launched billing flow until onPurchaseResponse or
     * dispose, and while it is true any new startPurchase is answered with PURCHASE_IN_PROGRESS.
     */
    private boolean purchaseInProgress = false;
    @NonNull
    private final Object lock = new Object();

    @NonNull
    private final String deviceId;
    /**
     * Holds the purchase that startPurchase launched so onPurchaseResponse can attach it to the
     * matching receipt; each read and write inside this class happens while holding lock.
     */
    @Nullable
    private PurchaseTransaction currentTransaction = null;

    /**
     * Takes every collaborator directly so tests can inject them; the two constructors below build
     * the real ones and end here.
     */
    @VisibleForTesting
    AmazonIapClientImpl(@NonNull Context context, @NonNull ReservationQueryClient mobillClient, @NonNull BillingClient billingClient, @NonNull ReservationDao reservationDao, @NonNull PurchaseStatusDao purchaseStatusDao, @NonNull PurchaseUpdateListener purchasesUpdatedListener, @NonNull String deviceId) {
        super(context, mobillClient);
        this.mobillClient = mobillClient;
        this.billingClient = billingClient;
        // Registering here means every response to launchBillingFlow arrives in
        // onPurchaseResponse, so a purchase can't be started on an unwired client.
        this.billingClient.setPurchaseListener(this);
        this.reservationDao = reservationDao;
        this.purchaseStatusDao = purchaseStatusDao;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        this.deviceId = deviceId;
    }

    /**
     * Builds the production collaborators: a reservation client whose domain depends on the
     * device's country, a billing client from its factory, both DAOs from one database, and the
     * device ID from CoreManager.
     */
    private AmazonIapClientImpl(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone, @NonNull PurchasesDatabase database, @NonNull PurchaseUpdateListener purchasesUpdatedListener) {
        this(context,
                createMobillClient(context, appKey, serviceZone),
                new BillingClient.BillingClientFactory(context).create(),
                database.createReservationDao(),
                database.createPurchaseStatusDao(),
                purchasesUpdatedListener,
                CoreManager.getInstance().getDeviceId(context));
    }

    /**
     * Resolves the database through DatabaseManager using the context and appKey, then hands off
     * to the private constructor.
     */
    AmazonIapClientImpl(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone, @NonNull PurchaseUpdateListener purchasesUpdatedListener) {
        this(context, appKey, serviceZone,
                DatabaseManager.getInstance(context, appKey).getDatabase(),
                purchasesUpdatedListener);
    }

    private static ReservationQueryClient createMobillClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        ReservationQueryClient mobillApi = new ReservationQueryClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setServiceZone(serviceZone)
                .build();
        // For example, a device with no SIM country and a locale country of DE resolves to DE, so
        // the acceleration domain is enabled.
        String countryCode = getCountryCode(context);
        // The comparison ignores case, so "kr" and "jp" also keep the default domain. The "ZZ"
        // fallback for an unknown country does enable the acceleration domain.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            // 한국, 일본을 제외한 지역에서는 가속기 서버 사용하도록 변경
            mobillApi.setEnabledAccelerationDomain(true);
        }
        return mobillApi;
    }

    @NonNull
    private static String getCountryCode(@NonNull Context context) {
        // Country lookup falls back in order: SIM country ISO, then the locale's country when the
        // SIM value is empty, then "ZZ" when both are empty.
        String simCountry = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(simCountry)) {
            simCountry = "ZZ";
        }
        return simCountry;
    }

    /**
     * A receipt belongs to the pending purchase only if a transaction exists, the receipt is not
     * canceled and its SKU equals the transaction's product ID. For example, a pending "gem_100"
     * with an uncanceled "gem_100" receipt matches, but a canceled one does not.
     */
    private static boolean isReceiptForTransaction(@NonNull Receipt receipt, @Nullable BaseTransaction transaction) {
        if (transaction == null || receipt.isCanceled()) {
            return false;
        }
        return transaction.getProductId().equals(receipt.getSku());
    }

    /**
     * Wraps the listener call in UiThreadHelper.runOnUiThread because startPurchase runs on a
     * worker thread and billing callbacks may come from others. The purchases argument is null for
     * in-progress rejections and failed responses.
     */
    private void notifyPurchasesUpdated(@NonNull final IapResult result, @Nullable final List<UpdatedPurchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    @UiThread
    @Override
    public void setup(@NonNull final IapClient.OnSetupFinishedListener listener) {
        IapLog.d(LOG_TAG, "startSetup()");
        Validate.runningOnUiThread();

        // The billing client's setup result goes to the caller's listener unchanged; this client
        // adds only logging.
        billingClient.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                IapLog.d(LOG_TAG, "onSetupFinished() result = " + result);
                listener.onSetupFinished(result);
            }
        });
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.d(LOG_TAG, "dispose()");
        Validate.runningOnUiThread();

        // Resets under the same lock as startPurchase, so a later purchase isn't rejected as in
        // progress and a stale transaction can't attach to a later receipt; this happens before
        // the billing client is disposed.
        synchronized (lock) {
            purchaseInProgress = false;
            setCurrentTransaction(null);
        }
        billingClient.dispose();
    }

    @Override
    public boolean isFeatureSupported(@NonNull String productType) {
        IapLog.d(LOG_TAG, "isSupportedProductType() productType = " + productType);
        for (final String item : SUPPORTED_PRODUCT_TYPES) {
            if (item.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public String[] getSupportedProductTypes() {
        IapLog.d(LOG_TAG, "getSupportedProductTypes()");
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    @NonNull
    public String getBillingUserId() {
        return billingClient.getBillingApiVersion();
    }

    @Override
    @NonNull
    public UserData getUserData() throws IapException {
        // BillingException is translated through AmazonIapExceptions so callers see only
        // IapException; getMarketplace and getBillingKey below follow the same pattern.
        try {
            return billingClient.getMarketUserData();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        }
    }

    @Override
    @NonNull
    public String getMarketplace() throws IapException {
        try {
            return billingClient.getMarketplace();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        }
    }

    @Override
    @NonNull
    public String getBillingKey() throws IapException {
        try {
            return billingClient.getMarketUserId();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        }
    }

    @NonNull
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean isPurchaseInProgress() {
        synchronized (lock) {
            return purchaseInProgress;
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<com.amazon.device.iap.model.Product> getProducts(@NonNull String skuType, @NonNull List<String> skuList) throws IapException {
        // Must run off the UI thread because queryProducts blocks; an interrupt while waiting is
        // rethrown as an IapException.
        Validate.runningNotOnUiThread();

        List<Product> products;
        try {
            products = billingClient.queryProducts(skuList);
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }

        // Keeps only products whose ProductType name equals skuType ignoring case, and drops
        // products with no type. For example, with skuType "consumable", a CONSUMABLE product
        // stays and an ENTITLEMENT one is removed; the list may end up empty.
        List<com.amazon.device.iap.model.Product> filteredList = new ArrayList<>();
        for (com.amazon.device.iap.model.Product product : products) {
            ProductType productType = product.getProductType();
            if (productType != null && skuType.equalsIgnoreCase(productType.name())) {
                filteredList.add(product);
            }
        }
        return filteredList;
    }

    @WorkerThread
    @Override
    @NonNull
    public com.amazon.device.iap.model.Product queryProduct(@NonNull String skuType, @NonNull String sku) throws IapException {
        Validate.runningNotOnUiThread();

        // Reuses getProducts with a single SKU and then requires an exact SKU match. A SKU the
        // store doesn't return, or one whose type differs from skuType, ends in the
        // product-not-registered exception.
        final List<com.amazon.device.iap.model.Product> products = getProducts(skuType, Collections.singletonList(sku));
        for (com.amazon.device.iap.model.Product product : products) {
            if (sku.equals(product.getSku())) {
                return product;
            }
        }
        throw IapExceptions.newProductNotRegistered(sku);
    }

    @WorkerThread
    @Override
    public void startPurchase(@NonNull IapReservation iapReservation) {
        Validate.runningNotOnUiThread();
        // The check and the launch share one lock section so two worker threads cannot both start
        // a flow. A rejected call leaves the existing transaction untouched and reports
        // PURCHASE_IN_PROGRESS with no purchases.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // The transaction is stored before launching. onPurchaseResponse locks the same
            // object, so a fast response waits until this block ends, by which point both the
            // transaction and the in-progress flag are set.
            setCurrentTransaction(PurchaseTransaction.builder()
                    .setProductId(iapReservation.getProductId())
                    .setProductType(iapReservation.getProductType())
                    .setPaymentSeq(iapReservation.getPaymentSeq())
                    .build());

            billingClient.launchBillingFlow(iapReservation.getProductId());
            purchaseInProgress = true;
        }
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull AmazonPurchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Fulfilment is keyed only by the receipt ID; a blocking wait that is interrupted
            // becomes an IapException.
            billingClient.fulfillReceipt(purchase.getReceiptId());
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public Pair<UserData, List<Receipt>> queryPurchases() throws IapException {
        Validate.runningNotOnUiThread();
        try {
            // Returns the store user together with its receipts as one Pair from the billing
            // client.
            return billingClient.getPurchaseUpdates();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @WorkerThread
    @Override
    public void insertReservation(@NonNull IapReservation reservation, @NonNull UserData marketUserData) throws IapException {
        Validate.runningNotOnUiThread();

        // A zero reservation time is rejected as a developer error before the database is touched.
        if (reservation.getReservationTime() == 0) {
            throw IapExceptions.newDeveloperError("Reservation time must be greater than 0.");
        }

        boolean succeeded;
        try {
            // The DAO can fail in two ways, by throwing or by returning false, and both end in an
            // IapException with the same message.
            succeeded = reservationDao.insertReservation(ReservationRequest.create(reservation, marketUserData));
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to insert reservation into the database.", e);
        }

        if (!succeeded) {
            throw AmazonIapExceptions.createIapException("Failed to insert reservation into the database.");
        }
    }

    @WorkerThread
    @Nullable
    @Override
    public IapReservation getReservationByReceiptId(@NonNull String receiptId, @NonNull String productType) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            // A receipt the server doesn't know gives null, not an exception; only MobillException
            // is wrapped.
            ReservationByReceiptQuery query = new ReservationByReceiptQuery.Builder()
                    .setReceiptId(receiptId)
                    .build();
            MobillReservation reservation = mobillClient.queryReservationByReceiptId(query);
            return reservation != null ? toReservation(reservation, productType) : null;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @Nullable
    @WorkerThread
    @Override
    public IapReservation getLatestReservationByReceipt(@NonNull Receipt receipt, @NonNull UserData marketUserData, @NonNull String productType) throws IapException {
        Validate.runningNotOnUiThread();

        // The lookup key joins the market user ID with this device's ID, so a reservation only
        // matches for the same user on the same device. The purchase time in milliseconds, the SKU
        // and store code "AMAZON" narrow it further.
        String billingUserId = PurchaseFlowKeyGenerator.generate(marketUserData.getUserId(), deviceId);
        long purchaseTime = receipt.getPurchaseDate().getTime();
        String productId = receipt.getSku();

        try {
            LatestReservationQuery query = new LatestReservationQuery.Builder()
                    .setPurchaseFlowKey(billingUserId)
                    .setPurchaseTime(purchaseTime)
                    .setProductId(productId)
                    .setStoreCode("AMAZON")
                    .build();
            MobillReservation reservation = mobillClient.queryLatestReservation(query);
            return reservation != null ? toReservation(reservation, productType) : null;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    @Nullable
    public IapReservation getLocalReservationByReceipt(@NonNull Receipt receipt, @NonNull UserData marketUserData) throws IapException {
        Validate.runningNotOnUiThread();

        // The local match uses the receipt's purchase time in milliseconds, its SKU and the market
        // user, and gives null when no row matches.
        long purchaseTime = receipt.getPurchaseDate().getTime();
        String productId = receipt.getSku();

        ReservationRequest reservationRequest;
        try {
            reservationRequest = reservationDao.getReservation(purchaseTime, productId, marketUserData);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to get reservation from the database.", e);
        }

        return reservationRequest != null ? reservationRequest.getReservation() : null;
    }

    @WorkerThread
    @Nullable
    @Override
    public IapReservation getLocalReservationByUser(@NonNull UserData marketUserData) throws IapException {
        Validate.runningNotOnUiThread();
        ReservationRequest reservationRequest;
        try {
            // Looks up by market user alone, with no receipt; null means no stored reservation for
            // that user.
            reservationRequest = reservationDao.getReservation(marketUserData);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to get reservation from the database.", e);
        }

        return reservationRequest != null ? reservationRequest.getReservation() : null;
    }

    @WorkerThread
    @Override
    public void deleteReservation(@NonNull String paymentSeq) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Removes the local reservation identified by its payment sequence; a database failure
            // becomes an IapException.
            reservationDao.deleteReservation(paymentSeq);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to delete reservation from the database.", e);
        }
    }

    @WorkerThread
    @Override
    public void deleteReservationsBefore(long purchaseTime, @NonNull UserData marketUserData) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Removes the user's local reservations older than purchaseTime; the cutoff comparison
            // itself is done by the DAO.
            reservationDao.deleteReservationsBefore(purchaseTime, marketUserData);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to delete reservation from the database.", e);
        }
    }

    @WorkerThread
    @Override
    public void insertPurchaseStatus(@NonNull PurchaseStatus purchaseStatus) throws IapException {
        Validate.runningNotOnUiThread();

        boolean succeeded;
        try {
            // Same two-way failure handling as insertReservation: a thrown database error and a
            // false result both raise an IapException.
            succeeded = purchaseStatusDao.insertPurchaseStatus(purchaseStatus);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to insert purchase status into the database.", e);
        }

        if (!succeeded) {
            throw AmazonIapExceptions.createIapException("Failed to insert purchase status into the database.");
        }
    }

    @WorkerThread
    @Nullable
    @Override
    public PurchaseStatus getPurchaseStatus(@NonNull String receiptId) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Null when no status has been stored for the receipt ID.
            return purchaseStatusDao.getPurchaseStatusByReceiptId(receiptId);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to get purchase status from the database.", e);
        }
    }

    @WorkerThread
    @Override
    public void updatePurchaseStatus(@NonNull String receiptId, @NonNull String status) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Overwrites the status of the row with this receipt ID; the DAO decides what happens
            // when no row exists.
            purchaseStatusDao.updateStatus(receiptId, status);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to update purchase status in the database.", e);
        }
    }

    @WorkerThread
    @Override
    public void deletePurchaseStatus(@NonNull String receiptId) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // The three delete methods from here on differ only in the DAO selector: receipt ID,
            // status plus user, or purchase time plus user.
            purchaseStatusDao.deleteByReceiptId(receiptId);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to delete purchase status from the database.", e);
        }
    }

    @WorkerThread
    @Override
    public void deletePurchaseStatusesByUser(@NonNull String status, @NonNull UserData marketUserData) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            purchaseStatusDao.deleteByStatusAndUser(status, marketUserData);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to delete purchase status from the database.", e);
        }
    }

    @WorkerThread
    @Override
    public void deletePurchaseStatusesByTime(long purchaseTime, @NonNull UserData marketUserData) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            purchaseStatusDao.deleteByPurchaseTimeBefore(purchaseTime, marketUserData);
        } catch (AmazonIapDatabaseException e) {
            throw AmazonIapExceptions.createIapException("Failed to delete purchase status from the database.", e);
        }
    }

    @Override
    public void onPurchaseResponse(@NonNull BillingResponse.PurchaseBillingResponse response) {
        // Runs on whatever thread the billing client calls back on. The whole body holds lock so
        // it cannot interleave with startPurchase or dispose.
        synchronized (lock) {
            final IapResult result = BillingResults.fromResponse(response);
            final UserData userData = response.getUserData();
            final Receipt receipt = response.getReceipt();
            final List<UpdatedPurchase> purchaseResultList;
            // A purchase list is built only when the response is a success and carries both user
            // data and a receipt. Otherwise purchases are null while the result still reflects the
            // response.
            if (BillingResponses.isSuccess(response) && userData != null && receipt != null) {
                purchaseResultList = new ArrayList<>();

                PurchaseTransaction transaction = getCurrentTransaction();
                // The purchase is assembled from the store user ID and marketplace, the receipt's
                // SKU and ID, its purchase time in milliseconds and the receipt's JSON.
                final AmazonPurchase purchase = AmazonIapHelper.createPurchase(
                        userData.getUserId(),
                        userData.getMarketplace(),
                        receipt.getSku(),
                        receipt.getReceiptId(),
                        receipt.getPurchaseDate().getTime(),
                        receipt.toJSON()
                );
                // A canceled receipt or one for a different SKU is still reported, but without the
                // transaction, so the listener gets the purchase with no payment sequence
                // attached.
                if (isReceiptForTransaction(receipt, transaction)) {
                    purchaseResultList.add(UpdatedPurchase.builder()
                            .setPurchase(purchase)
                            .setTransaction(transaction)
                            .build());
                } else {
                    purchaseResultList.add(UpdatedPurchase.builder()
                            .setPurchase(purchase)
                            .build());
                }
            } else {
                purchaseResultList = null;
            }

            // State is cleared on every response, failures included, so the next startPurchase is
            // allowed.
            setCurrentTransaction(null);
            purchaseInProgress = false;

            // The notification is requested only after the state is reset, so a purchase started
            // from the listener is not rejected as in progress.
            notifyPurchasesUpdated(result, purchaseResultList);
        }
    }

    /**
     * These accessors take no lock themselves; every call to them inside this class is made while
     * holding lock.
     */
    void setCurrentTransaction(@Nullable PurchaseTransaction transaction) {
        currentTransaction = transaction;
    }

    @Nullable
    PurchaseTransaction getCurrentTransaction() {
        return currentTransaction;
    }
}
