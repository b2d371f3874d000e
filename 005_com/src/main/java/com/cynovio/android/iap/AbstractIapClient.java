/*
 * Implements the shared part of IapClient by forwarding product, reservation, verification,
 * consumption, purchase-query, subscription-status and event calls to a MobillClient, then
 * converting the results into Iap types through the converters and factories. Each worker-thread
 * method runs the UI-thread check first. A MobillException from the delegate is rethrown as an
 * IapException through IapExceptions.newException, while IapExceptions from conversion pass
 * through unchanged. Product lookups share one cache guarded by its own monitor: queryProducts
 * refreshes it from the server, getProducts serves it once filled, and getProduct and the filtered
 * overloads build on those two. Setup, disposal, feature support and supported product types are
 * left to subclasses.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * In-App Purchase 모듈의 추상 클라이언트 클래스
 */
public abstract class AbstractIapClient implements IapClient {

    /**
     * The application context, which is passed to the subscription status factory and to the
     * country code lookup.
     */
    @NonNull
    private final Context context;
    /**
     * Every server call goes through this delegate, and the app id, app key and service zone are
     * read from it on each call.
     */
    @NonNull
    private final MobillClient mobillClient;

    /**
     * MARKET 로 부터 조회된 상품 목록 캐시
     */
    @NonNull
    private final List<IapProduct> cachedProducts = new ArrayList<>();

    /**
     * Instantiates an {@code AbstractIapClient}.
     *
     * @param context      the context whose application context is kept
     * @param mobillClient the {@code MobillClient} instance
     */
    protected AbstractIapClient(@NonNull Context context, @NonNull MobillClient mobillClient) {
        // Keeping the application context rather than the one given avoids holding an Activity for
        // as long as the client lives.
        this.context = context.getApplicationContext();
        this.mobillClient = mobillClient;
    }

    /**
     * {@code MobillReservation} 객체를 {@code IapReservation} 객체로 변환합니다.
     *
     * @param reservation 결제예약 결과 객체
     * @param productType 상품 유형
     * @return 변환된 {@code IapReservation} 객체
     */
    @NonNull
    public static IapReservation toReservation(@NonNull MobillReservation reservation, @NonNull String productType)
            throws IapException {
        // Only the reservation's product id, payment sequence, user id, access token and time are
        // read; the product type comes from the caller instead.
        String productId = reservation.getProductId();
        String paymentSequence = reservation.getPaymentSequence();
        String userId = reservation.getUserId();
        String accessToken = reservation.getAccessToken();

        // Checks run in the order product id, payment sequence, access token, user id, so the
        // first empty one decides the exception: a reservation missing both the payment sequence
        // and the user id raises NULL_PAYMENT_SEQUENCE.
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }

        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }

        if (TextUtil.isEmpty(accessToken)) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        }

        // The reservation time is passed through without a check.
        return IapReservation.newBuilder()
                .setProductType(productType)
                .setProductId(productId)
                .setPaymentSequence(paymentSequence)
                .setUserId(userId)
                .setAccessToken(accessToken)
                .setReservationTime(reservation.getReservationTime())
                .build();
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> products = new ArrayList<>();

        // The cache lock is held across the server call and the rebuild, so concurrent refreshes
        // and getProducts calls run one at a time and no reader sees a half-filled cache.
        synchronized (cachedProducts) {
            try {
                List<MobillProductDetails> queriedProducts = mobillClient.queryProductDetails(params);

                // Every product is converted before the cache is touched. An IapException from
                // IapProductConverter is not caught here, so it leaves the previous cache intact
                // and no partial list is returned.
                for (MobillProductDetails mobillProduct : queriedProducts) {
                    products.add(IapProductConverter.toProduct(mobillProduct));
                }

                // The cache is replaced wholesale, so products the server no longer returns drop
                // out. An empty result empties the cache, and the next getProducts call then
                // queries again.
                cachedProducts.clear();
                cachedProducts.addAll(products);
            } catch (MobillException e) {
                throw IapExceptions.newException(e);
            }
        }

        // The returned list is not the cache list itself, so a caller changing it leaves the cache
        // as it was.
        return products;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params,
                                          @NonNull Predicate<IapProduct> predicate)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> products = new ArrayList<>();

        // This overload always goes to the server through queryProducts, which refreshes the
        // cache, and then keeps the products the predicate accepts in server order.
        for (IapProduct product : queryProducts(params)) {
            if (predicate.test(product)) {
                products.add(product);
            }
        }

        return products;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapProduct> getProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        Validate.runningNotOnUiThread();

        synchronized (cachedProducts) {
            // When the cache is empty, the call re-enters the same monitor through queryProducts,
            // which Java allows for the thread already holding it. The params are used only in
            // that case: a filled cache is copied and returned whatever params are passed.
            return cachedProducts.isEmpty() ? queryProducts(params) : new ArrayList<>(cachedProducts);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapProduct> getProducts(@NonNull QueryProductDetailsParams params,
                                        @NonNull Predicate<IapProduct> predicate)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> products = new ArrayList<>();

        // Filters whatever getProducts gives, so the products may come from the cache without any
        // server call.
        for (IapProduct product : getProducts(params)) {
            if (predicate.test(product)) {
                products.add(product);
            }
        }

        return products;
    }

    @WorkerThread
    @NonNull
    @Override
    public IapProduct getProduct(@NonNull QueryProductDetailsParams params, @NonNull final String productId)
            throws IapException {
        Validate.runningNotOnUiThread();

        // productId 로 상품 조회
        List<IapProduct> products = getProducts(params, new Predicate<IapProduct>() {
            @Override
            public boolean test(IapProduct product) {
                // Exact, case-sensitive match on the product id.
                return productId.equals(product.getProductId());
            }
        });

        if (products.isEmpty()) {
            // 등록되지 않은 상품입니다.
            throw IapExceptions.newProductNotRegistered(productId);
        }

        // If several products share the id, the first one in list order is returned.
        return products.get(0);
    }

    @WorkerThread
    @NonNull
    @Override
    public IapReservation requestReservation(@NonNull ReservationParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Required fields are checked in toReservation. Its IapException propagates as is,
            // because only MobillException is caught.
            MobillReservation reservation = mobillClient.reservePurchase(params);

            return toReservation(reservation, params.getProductType());
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public IapPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Conversion can still fail with an IapException when IapPurchaseConverter finds a
            // required field of the verified purchase empty or null.
            MobillPurchase purchase = mobillClient.verifyReservedPurchase(params);
            return IapPurchaseConverter.toPurchase(purchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public IapPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            MobillPurchase purchase = mobillClient.verifyUnreservedPurchase(params);
            return IapPurchaseConverter.toPurchase(purchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull ChangeStatusParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Consuming means asking the server to change the purchase status. Nothing is
            // returned, so success is the absence of an exception.
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapPurchase> purchases = new ArrayList<>();

        try {
            List<MobillPurchase> mobillPurchases = mobillClient.queryConsumablePurchases(params);
            // One purchase failing IapPurchaseConverter's checks aborts the whole call with that
            // IapException; no partial list is returned.
            for (MobillPurchase mobillPurchase : mobillPurchases) {
                purchases.add(IapPurchaseConverter.toPurchase(mobillPurchase));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        return purchases;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapPurchase> purchases = new ArrayList<>();

        try {
            List<MobillPurchase> mobillPurchases = mobillClient.queryActivatedPurchases(params);
            // As with consumable purchases, a single purchase that cannot be converted fails the
            // whole list.
            for (MobillPurchase mobillPurchase : mobillPurchases) {
                purchases.add(IapPurchaseConverter.toPurchase(mobillPurchase));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        return purchases;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params)
            throws IapException {
        Validate.runningNotOnUiThread();

        // The caller's option goes to the server too; expired entries are also filtered below.
        List<IapSubscriptionStatus> purchases = new ArrayList<>();

        try {
            boolean isIncludeExpiredSubscriptions = params.isIncludeExpiredSubscriptions();

            List<MobillSubscriptionStatus> mobillPurchases = mobillClient.querySubscriptionsStatus(params);
            for (MobillSubscriptionStatus mobillPurchase : mobillPurchases) {
                String purchaseStatus = mobillPurchase.getSubscriptionStatus();

                // An entry without a status is skipped rather than failing the whole list.
                if (purchaseStatus == null) {
                    continue;
                }

                // The expired status is matched ignoring case.
                if (isIncludeExpiredSubscriptions || !purchaseStatus.equalsIgnoreCase("EXPIRED")) {
                    // Example: with the flag false, entries with statuses "expired", null and any
                    // other value yield only the last one; with the flag true, "expired" is kept
                    // too. Each kept entry is built by the factory using the application context.
                    purchases.add(IapSubscriptionStatusFactory.
                            newSubscriptionStatus(context, mobillPurchase));
                }
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        return purchases;
    }

    @WorkerThread
    @Override
    public void sendPurchaseEvent(@NonNull PurchaseEventParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Forwards the event to the server's purchase event log; the call returns nothing.
            mobillClient.logPurchaseEvent(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * 애플리케이션 {@code Context} 객체를 반환합니다.
     *
     * @return {@code Context} 객체
     */
    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public String getAppId() {
        // The app id is the MobillClient's package name.
        return mobillClient.getPackageName();
    }

    @NonNull
    @Override
    public String getUserId() {
        return mobillClient.getStoreCode();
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
    public String getCountryCode() {
        // Computed from the application context by IapHelper on each call, not cached.
        return IapHelper.getCountryCode(context);
    }
}
