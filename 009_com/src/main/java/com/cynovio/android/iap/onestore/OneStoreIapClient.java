/*
 * Adapts a OneStore BillingClient to the OneStoreClient contract and reports purchase results to a
 * PurchasesUpdatedListener on the UI thread. The public constructor builds a MobillClient, a
 * BillingClient and a PurchaseDao, and the test constructor registers this object as the billing
 * response listener. launchPurchaseFlow records one in-flight IapTransaction and sets
 * purchaseInProgress while holding lock. onBillingResponse takes the same lock, pairs the returned
 * products with that transaction, clears the state on a match or a failure, and notifies the
 * listener. Query, consume and acknowledge calls must run off the UI thread and turn
 * BillingException and InterruptedException into IapException.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.onestore.v16.billing.BillingClient;
import com.cynovio.android.iap.onestore.v16.billing.BillingException;
import com.cynovio.android.iap.onestore.v16.billing.BillingResults;
import com.cynovio.android.iap.onestore.v16.db.PurchaseDao;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.iap.onestore.v16.util.ResponseJson;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link OneStoreClient} 인터페이스에 대한 구현 클래스.
 */

public final class OneStoreIapClient extends AbstractIapClient implements OneStoreClient, BillingClient.BillingResponseListener {
    private static final String TAG = "OneStoreIapClientImpl";

    /**
     * Product types are matched case-insensitively by isSupportedProductType, and
     * getSupportedProductTypes hands out this same array instance.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = {"CONSUMABLE"};

    /**
     * {@link BillingClient} 인스턴스.
     */
    @NonNull
    private final BillingClient billingClient;

    /**
     * 결제 업데이트 콜백 리스너.
     */
    @NonNull
    private final OneStoreClient.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Stores purchases by user id and removes them by payment sequence, backing insertPurchase,
     * getUpdatedPurchases and deleteUpdatedPurchase.
     */
    @NonNull
    private final PurchaseDao updatedPurchaseDao;

    /**
     * Lock 객체.
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * 결제 진행 여부.
     */
    private boolean purchaseInProgress = false;

    /**
     * 진행 중인 거래 정보.
     */
    @Nullable
    private IapTransaction currentTransaction = null;

    /**
     * Takes ready-made collaborators, so the public constructor and tests share one initialisation
     * path.
     */
    @VisibleForTesting
    public OneStoreIapClient(@NonNull Context context,
                             @NonNull MobillClient mobillClient,
                             @NonNull BillingClient billingClient,
                             @NonNull PurchaseDao updatedPurchaseDao,
                             @NonNull OneStoreClient.PurchasesUpdatedListener purchasesUpdatedListener) {
        super(context, mobillClient);

        this.billingClient = billingClient;
        // Registering here lets every billing result reach onBillingResponse, which is the only
        // place the in-flight purchase state is cleared apart from dispose.
        this.billingClient.setResponseListener(this);

        this.purchasesUpdatedListener = purchasesUpdatedListener;
        this.updatedPurchaseDao = updatedPurchaseDao;
    }

    /**
     * 생성자.
     *
     * @param context                  컨텍스트
     * @param appKey                   앱 키
     * @param serviceZone              서비스존
     * @param appId                    앱 아이디
     * @param purchasesUpdatedListener 결제 요청 결과 콜백 처리
     */
    public OneStoreIapClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
                             @NonNull String appId, @NonNull OneStoreClient.PurchasesUpdatedListener purchasesUpdatedListener) {
        // The DAO is built per service zone, and the BillingClient gets only the app id, while the
        // app key goes to the MobillClient.
        this(context, createMobillClient(context, appKey, serviceZone, appId),
                new BillingClient.BillingClientBuilder(context)
                        .setAppId(appId)
                        .build(),
                new PurchaseDao(context, serviceZone),
                purchasesUpdatedListener);
    }

    /**
     * MOBILL 클라이언트 생성.
     *
     * @param context   컨텍스트
     * @param appKey    앱 키
     * @param serviceZone   서비스존
     * @param appId     앱 아이디
     * @return MobillClient 인스턴스
     */
    @NonNull
    private static MobillClient createMobillClient(@NonNull Context context,
                                                   @NonNull String appKey,
                                                   @NonNull ServiceZone serviceZone,
                                                   @NonNull String appId) {
        final MobillClient mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(appId)
                .setStoreCode("ONESTORE")
                .setServiceZone(serviceZone)
                .build();

        // The acceleration domain is enabled for every country except KR and JP, compared ignoring
        // case. For example "us" enables it, "kr" does not, and the "ZZ" fallback enables it.
        String countryCode = getSimCountryCode(context);
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    /**
     * Tries the SIM country first, then the locale country, then "ZZ", so the result is never
     * empty.
     */
    @NonNull
    private static String getSimCountryCode(@NonNull Context context) {
        // SIM 기반 국가 코드.
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(countryCode)) {
            // 로케일에 설정된 국가 코드.
            countryCode = LocaleUtil.getCountry();
        }
        // This check also covers a locale that yields an empty country.
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }


    /**
     * 거래 정보의 상품 아이디가 구매한 상품 아이디와 일치하는지 확인.
     *
     * @param purchase    구매한 상품
     * @param transaction 비교할 거래 정보
     * @return 상품 아이디가 일치하면 true 반환
     */
    private static boolean matchesTransaction(@NonNull Response.Product purchase,
                                              @Nullable IapTransaction transaction) {
        // With no purchase in flight, every returned product is treated as unrelated to a launched
        // transaction.
        if (transaction == null) {
            return false;
        }

        // Only the product id is compared, not the payment sequence.
        return transaction.getProductId().equals(purchase.id);
    }

    /**
     * 컬렉션이 {@code null} 이거나 비어 있는지 확인.
     *
     * @param collection 대상 컬렉션
     * @param <T>        컬렉션에 포함된 데이터의 타입
     * @return {@code null} 이거나 비어 있으면 true 반환
     */
    private <T> boolean isNullOrEmpty(@Nullable Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 결제 결과를 리스너에 보고.
     *
     * @param result           결과
     * @param updatedPurchases 구매 정보
     */
    private void notifyPurchasesUpdated(@NonNull IapResult result,
                                        @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases) {
        // Posting through UiThreadHelper runs the listener on the UI thread, whichever thread
        // produced the result.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, updatedPurchases);
            }
        });
    }

    @Override
    @UiThread
    public void startSetup(@NonNull IapClient.SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");

        // Setup must start on the UI thread, and the BillingClient's result is forwarded
        // unchanged.
        Validate.runningOnUiThread();

        billingClient.startSetup(new BillingClient.BillingSetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                listener.onSetupFinished(result);
            }
        });
    }

    @UiThread
    @Override
    public void dispose() {
        Validate.runningOnUiThread();

        // The flag and the transaction are reset together under lock, so a concurrent
        // onBillingResponse never sees one cleared without the other.
        synchronized (lock) {
            purchaseInProgress = false;
            setCurrentTransaction(null);
        }

        billingClient.dispose();
    }

    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
        // A linear scan ignoring case, so "consumable" is accepted.
        for (String type : SUPPORTED_PRODUCT_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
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

    @Override
    public String getBillingClientVersion() {
        return billingClient.getBillingClientVersion();
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Response.Product> queryProductsOfType(@NonNull String skuType, @NonNull List<String> skuList) throws IapException {
        // Blocks on a network query, so the UI thread is refused.
        Validate.runningNotOnUiThread();

        try {
            // Fetches every product, keeps those of skuType, then orders them by skuList. For
            // example, skuList [B, A, C] with A and B on the server gives [B, A], and C is
            // skipped.
            List<Response.Product> responseList = billingClient.queryAllProducts();

            // 리턴할 상품.
            final List<Response.Product> productList = new ArrayList<>();
            final Map<String, Response.Product> productMap = new HashMap<>();

            for (Response.Product product : responseList) {
                // The type comparison ignores case, and a later product with the same id replaces
                // an earlier one in the map.
                if (!skuType.equalsIgnoreCase(product.type)) {
                    continue;
                }

                productMap.put(product.id, product);
            }

            // SKU 순 정렬.
            for (String sku : skuList) {
                final Response.Product product = productMap.get(sku);
                if (product == null) {
                    continue;
                }

                // Removing the entry keeps repeated ids in skuList from adding a product twice, so
                // [A, A] yields [A].
                productMap.remove(sku);
                productList.add(product);
            }

            return productList;
        } catch (BillingException e) {
            // Both failure kinds surface to callers as IapException.
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @NonNull
    @Override
    @WorkerThread
    public Response.Product queryProduct(@NonNull String skuType, @NonNull String sku) throws IapException {
        Validate.runningNotOnUiThread();

        // Reuses the typed query with one id, and the loop confirms the exact id before returning.
        List<Response.Product> productList = queryProductsOfType(skuType, Collections.singletonList(sku));
        for (Response.Product product : productList) {
            if (sku.equals(product.id)) {
                return product;
            }
        }

        // An empty result means the id is not registered for that type.
        throw IapExceptions.newProductNotRegistered(sku);
    }

    @Override
    @WorkerThread
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapReservation iapReservation) {
        Validate.runningNotOnUiThread();

        synchronized (lock) {
            // A second launch while one is in flight is reported through the listener with
            // PURCHASE_IN_PROGRESS instead of an exception, and the current transaction is left as
            // it was.
            if (purchaseInProgress) {
                // 구매가 이미 진행 중인 경우.
                notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            final IapTransaction transaction = IapTransaction.builder()
                    .setProductId(iapReservation.getProductId())
                    .setProductType(iapReservation.getProductType())
                    .setPaymentSeq(iapReservation.getPaymentSeq())
                    .build();
            // The lock is held through the launch and the flag update, so an onBillingResponse on
            // another thread waits until both are recorded.
            setCurrentTransaction(transaction);

            billingClient.launchPurchaseFlow(activity, iapReservation.getProductId(), iapReservation.getPaymentSeq());

            purchaseInProgress = true;
        }
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            // Consuming needs the transaction id and the receipt, while acknowledging uses only
            // the product id.
            billingClient.consumePurchase(purchase.getTxId(), purchase.getReceipt());
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            billingClient.acknowledgePurchase(purchase.getProductId());
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    @WorkerThread
    public List<Response.Product> queryProductsByIds(@NonNull List<String> productIdList) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            // Passes the ids straight through, with no filtering by type and no reordering, unlike
            // queryProductsOfType.
            return billingClient.queryProductsByIds(productIdList);
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public boolean insertPurchase(@NonNull String userId, @NonNull OneStoreClient.Purchase purchase,
                                  @NonNull IapTransaction iapTransaction) {
        // Saves the purchase with its transaction under the user id and returns the DAO's result.
        return updatedPurchaseDao.insertPurchase(
                userId,
                purchase,
                iapTransaction
        );
    }

    @Override
    @Nullable
    public List<OneStoreClient.UpdatedPurchase> getUpdatedPurchases(@NonNull String userId) {
        // May return null, as declared.
        return updatedPurchaseDao.queryPurchases(userId);
    }

    @Override
    public void deleteUpdatedPurchase(@NonNull String paymentSeq) {
        // Removal is keyed only by payment sequence, not by user.
        updatedPurchaseDao.deletePurchase(paymentSeq);
    }

    @Override
    public void onBillingResponse(@NonNull Response response) {
        synchronized (lock) {
            // The result is derived from the response whether it succeeded or failed.
            final IapResult result = OneStoreResultFactory.fromResponse(response);

            Response.Result receipt = response.result;
            List<OneStoreClient.UpdatedPurchase> updatedPurchases;

            // Success requires a non-null result, a non-empty product list and no failure code.
            // Anything else takes the error branch, which returns a null list.
            if (receipt != null && !isNullOrEmpty(receipt.product) && !BillingResults.isFailure(receipt)) {
                updatedPurchases = new ArrayList<>();

                // All products share the response's txid, receipt and JSON. The transaction is
                // re-read on each pass, so after the first matching product clears it, later
                // products with the same id get no transaction.
                for (Response.Product purchase : receipt.product) {
                    // 현 구입완료 product 에 대한 거래 정보 가져오기
                    IapTransaction currentTransaction = getCurrentTransaction();

                    // 구매정보로 단말에 결제정보를 생성
                    final OneStoreClient.Purchase phonePurchase = OneStoreIapHelper.buildPurchase(
                            purchase.id,
                            // 구매번호 txid.
                            receipt.txid,
                            // 영수증.
                            receipt.receipt,
                            // 응답 전문.
                            ResponseJson.responseToJson(response)
                    );

                    // 구매/구독 정보를 설정.
                    final OneStoreClient.UpdatedPurchase updatedPurchase;
                    // Only a product whose id matches the launched transaction is paired with it.
                    if (matchesTransaction(purchase, currentTransaction)) {
                        updatedPurchase = OneStoreClient.UpdatedPurchase.builder()
                                .setPurchase(phonePurchase)
                                .setTransaction(currentTransaction)
                                .build();
                        // Clearing here allows the next launchPurchaseFlow. If no product matches,
                        // the in-flight state stays set.
                        this.purchaseInProgress = false;
                        setCurrentTransaction(null);
                    } else {
                        updatedPurchase = OneStoreClient.UpdatedPurchase.builder()
                                .setPurchase(phonePurchase)
                                .build();
                    }
                    updatedPurchases.add(updatedPurchase);
                }

            } else {
                // 결제 과정 중에 에러 발생한 경우.
                updatedPurchases = null;
                // A failed or empty response ends the in-flight purchase, so a new one can be
                // launched.
                this.purchaseInProgress = false;
                setCurrentTransaction(null);
            }

            // The notification is queued while the lock is still held, and the listener itself
            // runs on the UI thread.
            notifyPurchasesUpdated(result, updatedPurchases);
        }
    }

    /**
     * 거래 정보를 설정.
     *
     * @param transaction 거래 정보
     */
    void setCurrentTransaction(@Nullable IapTransaction transaction) {
        // Has no locking of its own, and every caller in this class holds lock when calling it.
        this.currentTransaction = transaction;
    }

    /**
     * 거래 정보를 반환.
     *
     * @return 거래 정보
     */
    @Nullable
    IapTransaction getCurrentTransaction() {
        return this.currentTransaction;
    }
}
