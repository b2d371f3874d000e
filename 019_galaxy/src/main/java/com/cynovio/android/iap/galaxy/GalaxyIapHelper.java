/*
 * Connects the Galaxy Store purchase client with the Mobill backend so the shared IAP layer can
 * sell Galaxy products. The Mobill client, built with store code "GALAXY", supplies the product
 * catalog, reservations, receipt verification and purchase status changes. The Galaxy client
 * supplies store-side product details and owned purchases, and takes payment requests and
 * consumption. A purchase typically gets a payment sequence and access token from reservePurchase,
 * pays through approvePayment, then goes through one of the verify methods. Mobill failures become
 * IapException through IapExceptions, and Galaxy failures through GalaxyResultConverter.
 */
package com.cynovio.android.iap.galaxy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapProductConverter;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseConverter;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.galaxy.client.GalaxyStoreException;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * This class is responsible for Galaxy Store.
 */
public class GalaxyIapHelper {
    /**
     * Product type names counted as consumable; isConsumableType compares against them ignoring
     * case, so "consumable" also matches.
     */
    private static final String[] CONSUMABLE_TYPES = new String[] {
            "CONSUMABLE"
    };

    /**
     * One currency unit equals 1,000,000 micros, the unit setPriceAmountMicros receives.
     */
    private static final long PRICE_MICROS_MULTIPLIER = 1000000L;

    /**
     * Holds the application context taken in the constructor, so the helper does not keep the
     * caller's context object.
     */
    @NonNull
    private final Context context;
    /**
     * Backend client for the catalog, reservations, verification and status changes, configured
     * once in the constructor.
     */
    @NonNull
    private final MobillClient mobillClient;
    @NonNull
    private final com.cynovio.android.iap.galaxy.client.PurchaseClient galaxyClient;
    /**
     * Kept beside the Mobill client because approvePayment puts it into the pass-through data sent
     * with each payment.
     */
    @NonNull
    private final String appKey;
    /**
     * Product cache filled by getProducts(cached, activated); the list also serves as the lock
     * that serialises refreshes.
     */
    @NonNull
    private final List<IapProduct> products = new CopyOnWriteArrayList<IapProduct>();

    /**
     * The context passed in gives the package name to Mobill and is handed as-is to the Galaxy
     * client, while only its application context is stored.
     */
    GalaxyIapHelper(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
                    @NonNull com.cynovio.android.iap.galaxy.client.PurchaseClient.PurchaseUpdatedListener purchasesUpdatedListener) {
        this.context = context.getApplicationContext();
        this.mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GALAXY")
                .setServiceZone(serviceZone)
                .build();
        this.appKey = appKey;

        // getCountryCode reads this.context, so this call has to stay after the context assignment
        // above or it would hit a null field.
        final String countryCode = getCountryCode();
        // The comparison ignores case, so "kr" and "KR" both leave the acceleration domain off;
        // any other code, the "ZZ" fallback included, turns it on.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // The listener goes straight to the Galaxy client; this class does not keep its own
        // reference to it.
        this.galaxyClient = new com.cynovio.android.iap.galaxy.client.PurchaseClient(context, purchasesUpdatedListener);
    }

    /**
     * Always takes the cached path, so the network is hit only when the cache is still empty.
     */
    @WorkerThread
    @NonNull
    private List<IapProduct> getProducts(boolean activated) throws IapException {
        return getProducts(true, activated);
    }

    /**
     * Tries the SIM country first, then the locale's country, then "ZZ", so callers always get a
     * non-empty code; for example, a device with no SIM and a French locale yields the locale's
     * country.
     */
    @NonNull
    private String getCountryCode() {
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }

        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }

    /**
     * Merges a backend product with its Galaxy store details; the description is set only when the
     * store gives a non-empty one, otherwise the builder's default stays.
     */
    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct product,
                                              @NonNull com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetails) {
        // Price and localized text are derived from the same float amount, so they stay consistent
        // with each other. Micros come from the store's double, which a float would put off by a few.
        final float priceAmount = productDetails.getPrice().floatValue();
        final String priceCurrencyCode = productDetails.getCurrencyCode();
        final IapProductDetails.Builder builder = new IapProductDetails.Builder(product)
                .setProductId(productDetails.getProductId())
                .setProductTitle(productDetails.getProductName())
                .setPrice(priceAmount)
                .setPriceAmountMicros(toPriceAmountMicros(productDetails.getPrice()))
                .setPriceCurrencyCode(priceCurrencyCode)
                .setLocalizedPrice(formatLocalizedPrice(priceAmount, priceCurrencyCode));

        final String productDescription = productDetails.getProductDesc();
        if (!TextUtil.isEmpty(productDescription)) {
            builder.setProductDescription(productDescription);
        }
        return builder.build();
    }

    /**
     * An unrecognised or null currency code makes Currency.getInstance throw, which is caught
     * here, so the price falls back to plain String.valueOf output such as "1.5" with no symbol.
     */
    @NonNull
    private static String formatLocalizedPrice(float price, @NonNull String priceCurrencyCode) {
        Currency currency;
        try {
            currency = Currency.getInstance(priceCurrencyCode);
        } catch (IllegalArgumentException | NullPointerException e) {
            currency = null;
        }
        if (currency == null) {
            return String.valueOf(price);
        }

        // The currency format follows the device's default locale for layout, while the currency
        // itself comes from the store's code.
        final NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(5);
        format.setCurrency(currency);
        return format.format(price);
    }

    /**
     * Math.round is used instead of a cast because a product like 989999.9999 from binary rounding
     * would truncate to 989999 but rounds to 990000.
     */
    private static long toPriceAmountMicros(double priceAmount) {
        // Converts to micros by multiplying by 1,000,000 and rounding to the nearest whole micro.
        // For example, 1.5 gives 1,500,000.
        final double amountMicros = priceAmount * PRICE_MICROS_MULTIPLIER;
        return Math.round(amountMicros);
    }

    /**
     * Returns the shared array itself, so a caller writing into it would change what
     * isConsumableType accepts.
     */
    static String[] getConsumableTypes() {
        return CONSUMABLE_TYPES;
    }

    static boolean isConsumableType(@NonNull String productType) {
        for (String consumableType : CONSUMABLE_TYPES) {
            if (consumableType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No store connection is made here; after checking the thread, it reports OK to the listener
     * at once.
     */
    @UiThread
    void initialize(@NonNull final IapService.SetupFinishedListener listener) {
        Validate.runningOnUiThread();
        listener.onSetupFinished(new IapResult(IapResult.OK, "initialize succeed."));
    }

    /**
     * Only the Galaxy client is released; the Mobill client is left as it is.
     */
    void dispose() {
        galaxyClient.dispose();
    }

    /**
     * Refetches when cached is false or the cache is empty; an empty server answer leaves it
     * empty, so every later cached call fetches again.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> getProducts(boolean cached, boolean activated) throws IapException {
        synchronized (products) {
            if (!cached || products.isEmpty()) {
                // The backend query always asks with activated set to FALSE; filtering by
                // activation happens locally below.
                final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setActivated(Boolean.FALSE)
                        .build();
                try {
                    final List<MobillProductDetails> productDetailsList = mobillClient.queryProductDetails(params);
                    // The clear runs only after the query returns, so a MobillException leaves the
                    // previous cache untouched.
                    products.clear();
                    for (final MobillProductDetails details : productDetailsList) {
                        products.add(IapProductConverter.toProduct(details));
                    }
                } catch (MobillException e) {
                    throw IapExceptions.newException(e);
                }
            }
        }

        // Iterating the CopyOnWriteArrayList walks a snapshot outside the lock, and the result is
        // a new list, so callers can change it without touching the cache.
        final List<IapProduct> resultList = new ArrayList<IapProduct>();
        for (final IapProduct product : products) {
            if (activated && !product.isActivated()) {
                continue;
            }
            resultList.add(product);
        }
        return resultList;
    }

    /**
     * Matches the product ID ignoring case against the cached list, filtered by activation when
     * requested, and throws product-not-registered when nothing matches.
     */
    @WorkerThread
    @NonNull
    IapProduct getProduct(@NonNull String productId, boolean activated) throws IapException {
        for (IapProduct product : getProducts(activated)) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * Passes the type and IDs straight to the Galaxy client and turns any store error into an
     * IapException.
     */
    @WorkerThread
    @NonNull
    List<com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct> queryProductDetails(@NonNull String productType,
                                                                         @NonNull List<String> productIds) throws IapException {
        try {
            return galaxyClient.getProducts(productType, productIds);
        } catch (GalaxyStoreException e) {
            throw GalaxyResultConverter.toIapException(e);
        }
    }

    @WorkerThread
    @NonNull
    com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct getGalaxyProductDetails(@NonNull String productType,
                                                                       @NonNull String productId) throws IapException {
        // Asks the store for just this one ID, but still checks the returned IDs ignoring case and
        // throws product-not-registered if none match.
        final List<String> productIds = Collections.singletonList(productId);
        for (com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetails : queryProductDetails(productType, productIds)) {
            if (productId.equalsIgnoreCase(productDetails.getProductId())) {
                return productDetails;
            }
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> getConsumablePurchases(@NonNull String userId, boolean isQueryAllStores) throws IapException {
        try {
            final QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                    .setUserId(userId)
                    .setQueryAllStores(isQueryAllStores)
                    .build();
            final List<IapPurchase> resultList = new ArrayList<IapPurchase>();
            for (final MobillPurchase purchase : mobillClient.queryConsumablePurchases(params)) {
                resultList.add(IapPurchaseConverter.toPurchase(purchase));
            }
            return resultList;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> getActivatedPurchases(@NonNull String userId, boolean isQueryAllStores) throws IapException {
        try {
            final QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                    .setUserId(userId)
                    .setQueryAllStores(isQueryAllStores)
                    .build();
            final List<IapPurchase> resultList = new ArrayList<IapPurchase>();
            for (final MobillPurchase purchase : mobillClient.queryActivatedPurchases(params)) {
                resultList.add(IapPurchaseConverter.toPurchase(purchase));
            }
            return resultList;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull String productType, @NonNull String productId,
                                   float price, @NonNull String priceCurrencyCode, @NonNull String userId,
                                   @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        try {
            final ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .setPrice(price)
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setUserId(userId)
                    .setCountryCode(getCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extras)
                    .build();
            final MobillReservation reservation = mobillClient.reservePurchase(params);
            final String paymentSequence = reservation.getPaymentSequence();
            final String accessToken = reservation.getAccessToken();

            // An empty payment sequence or access token fails with a predefined exception; it is
            // not a MobillException, so it passes the catch below unchanged.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw IapExceptions.NULL_PAYMENT_SEQUENCE;
            }

            if (TextUtil.isEmpty(accessToken)) {
                throw IapExceptions.NULL_ACCESS_TOKEN;
            }

            // The reservation carries type, ID, user and both tokens but not the price or payload
            // sent to the backend.
            return IapReservation.newBuilder()
                    .setProductType(productType)
                    .setProductId(productId)
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .build();
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    List<com.cynovio.android.iap.galaxy.client.PurchaseData> getPurchaseDataList(@NonNull String productType) throws IapException {
        try {
            return galaxyClient.getOwnedPurchases(productType);
        } catch (GalaxyStoreException e) {
            throw GalaxyResultConverter.toIapException(e);
        }
    }

    void approvePayment(@NonNull IapProductDetails iapProductDetails, @NonNull String paymentSeq,
                        @NonNull String userId) throws IapException {
        // Packs the app key, product type, payment sequence and user ID into the pass-through
        // value, so the payment can be tied back to its reservation.
        final ProductTypeData approval = IapDataFactory.createPurchase(appKey,
                iapProductDetails.getProductType(), paymentSeq, userId);
        try {
            final com.cynovio.android.iap.galaxy.client.PaymentParams request =
                    new com.cynovio.android.iap.galaxy.client.PaymentParams.Builder()
                            .setItemId(iapProductDetails.getProductId())
                            .setPassThroughParam(approval.toBase64())
                            .build();
            galaxyClient.requestPayment(request);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    @WorkerThread
    void consumePurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchaseData) throws IapException {
        try {
            galaxyClient.consumePurchase(purchaseData);
        } catch (GalaxyStoreException e) {
            throw GalaxyResultConverter.toIapException(e);
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus) throws IapException {
        final ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();
        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                                       @NonNull String paymentSeq) throws IapException {
        // Combines the store receipt and product ID with the payment sequence from the reservation
        // so the backend can match them.
        final ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(paymentSeq)
                .setPurchaseData(purchase.getReceipt())
                .build();
        try {
            return IapPurchaseConverter.toPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase, Double price,
                                         @NonNull String userId) throws IapException {
        // The price is narrowed from Double to float, and the currency comes from the store's
        // purchase data, not from a reservation.
        final UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.getReceipt())
                .setPrice(price.floatValue())
                .setPriceCurrencyCode(purchase.getCurrencyCode())
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();
        try {
            return IapPurchaseConverter.toPurchase(mobillClient.verifyUnreservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @NonNull
    Context getContext() {
        return context;
    }

    /**
     * Read from the Mobill client rather than the appKey field, which holds the value the client
     * was built with.
     */
    @NonNull
    String getAppKey() {
        return mobillClient.getAppKey();
    }

    /**
     * Returns the store code given to the Mobill client in the constructor, "GALAXY".
     */
    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }
}
