/*
 * Static helpers for MyCard IAP. isTestMode reads a boolean flag from the app's manifest meta-data
 * and treats a missing value as false. toProductDetails checks a product's title and its price and
 * currency extras, then builds IapProductDetails with the price as a float, in micros and as a
 * localized string. toIapPurchase checks the required fields of a MyCardMobillPurchase in a fixed
 * order and copies them into an IapPurchase.
 */
package mycard.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.mobill.MyCardMobillPurchase;
import com.cynovio.android.iap.mycard.MyCardExceptions;
import com.cynovio.android.util.TextUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;

import org.json.JSONException;

/**
 * Helpers for MyCard IAP.
 *
 */
public final class MyCardIapHelper {

    private static final String TAG = "MyCardIapHelper";

    /**
     * Key under which toProductDetails expects the price, as a Double, in the product extras.
     */
    @VisibleForTesting
    public static final String PRICE = "price";
    /**
     * Key for the currency code, which must be a non-empty String.
     */
    @VisibleForTesting
    public static final String CURRENCY = "currency";

    /**
     * One currency unit equals 1,000,000 micros.
     */
    private static final long MICROS_PER_UNIT = 1000000L;

    private static final String TEST_MODE_KEY = "iap:test_mode";

    /**
     * Check if it is a test mode.
     *
     * @return If it is a test mode, returns true.
     */
    public static boolean isTestMode(@NonNull Context context) {
        // readMetaData returns null when the package info, the meta-data bundle or the key is
        // missing, and that null falls back to false.
        Boolean testMode = readMetaData(context, TEST_MODE_KEY);
        if (testMode == null) {
            testMode = false;
        }

        IapLog.d(TAG, "isTestMode : " + testMode);
        return testMode;
    }

    /**
     * Converts the product entity to {@link IapProductDetails} entity.
     *
     * @param product The product entity.
     * @return The product details entity.
     * @throws IapException If it is failed to convert the product entity
     *                      to {@link IapProductDetails} entity.
     */
    @NonNull
    public static IapProductDetails toProductDetails(@NonNull final IapProduct product) throws IapException {
        final String productTitle = product.getProductTitle();
        // Each check throws its own exception, so the exception tells which field failed.
        if (TextUtil.isEmpty(productTitle)) {
            throw MyCardExceptions.INVALID_PURCHASE_DATA;
        }

        final Map<String, Object> extras = product.getExtras();
        // Null and empty extras are both rejected before any key lookup.
        if (extras == null || extras.isEmpty()) {
            throw MyCardExceptions.PURCHASE_CANCELED;
        }

        // Key price.
        Object priceObject = extras.get(PRICE);
        // The value must be a boxed Double exactly. A numeric Integer or Float under the same key,
        // such as 30 stored as an Integer, fails this test.
        if (!(priceObject instanceof Double)) {
            throw MyCardExceptions.PURCHASE_FAILED;
        }
        final Double price = (Double) priceObject;

        // Key currency.
        Object currencyObject = extras.get(CURRENCY);
        if (!(currencyObject instanceof String) || TextUtil.isEmpty((String) currencyObject)) {
            throw MyCardExceptions.PURCHASE_UNKNOWN_ERROR;
        }
        final String currency = (String) currencyObject;

        // The price is stored three ways: as a float, as micros through toMicros, and as a string
        // formatted through formatPrice.
        return new IapProductDetails.Builder(product)
                .setProductId(product.getProductId())
                .setProductTitle(productTitle)
                .setPrice(price.floatValue())
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(currency)
                .setLocalizedPrice(formatPrice(price, currency))
                .build();
    }

    /**
     * Format the currency and price.
     *
     * @param price        The price amount.
     * @param currencyCode The currency code.
     * @return The price(currency symbol + price amount).
     */
    @NonNull
    private static String formatPrice(double price, @NonNull String currencyCode) {
        // Currency.getInstance rejects a code that is not ISO 4217; the plain number is used then.
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            currency = null;
        }
        // In the fallback the result has no currency symbol. For example, 30.0 becomes "30.0".
        if (currency == null) {
            return String.valueOf(price);
        }

        // Uses the default locale for the symbol position and separators, and allows at most five
        // fraction digits before the currency is applied.
        final NumberFormat fmt = NumberFormat.getCurrencyInstance();
        fmt.setMaximumFractionDigits(5);
        fmt.setCurrency(currency);

        return fmt.format(price);
    }

    /**
     * Converts the price to micros.
     *
     * @param price The price amount.
     * @return The price amount(micros).
     */
    private static long toMicros(double price) {
        // The cast drops any fraction of a micro. For example, 0.5 becomes 500000, and 0.0000015
        // becomes 1.
        return (long) (price * MICROS_PER_UNIT);
    }

    @NonNull
    public static IapPurchase toIapPurchase(@NonNull final MyCardMobillPurchase mobillPurchase) throws IapException {
        // All fields are read first and then checked in a fixed order, so the first failing field
        // decides which exception is thrown.
        final String storeCode = mobillPurchase.getStoreCode();
        final String paymentId = mobillPurchase.getPaymentId();
        final String paymentSequence = mobillPurchase.getPaymentSequence();
        final String productId = mobillPurchase.getProductId();
        final String productSequence = mobillPurchase.getProductSequence();
        final String productType = mobillPurchase.getProductType();
        final String userId = mobillPurchase.getUserId();
        final String priceCurrencyCode = mobillPurchase.getPriceCurrencyCode();
        final String accessToken = mobillPurchase.getAccessToken();

        // The store code, payment sequence, product id, product sequence, product type and user id
        // are checked with TextUtil.isEmpty.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        }
        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }
        if (TextUtil.isEmpty(productSequence)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }
        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }
        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        }
        // The currency code and the access token are only null-checked, so an empty string passes
        // here. The payment id, price, developer payload and extras are passed on without checks.
        if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }
        if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        try {
            return IapPurchase.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSequence)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(mobillPurchase.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setDeveloperPayload(mobillPurchase.getDeveloperPayload())
                    .setExtras(mobillPurchase.getExtras())
                    .build();
        } catch (JSONException e) {
            // build can throw JSONException; it is rethrown as an IapException so callers only
            // handle one exception type.
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> T readMetaData(final Context context, final String key) {
        // A NameNotFoundException is ignored, which leaves appInfo null, and the method then
        // returns null.
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        Object value = null;
        Bundle metaData;
        // metaData is null when the manifest declares no meta-data, and the key is only read when
        // both objects exist.
        if (appInfo != null && (metaData = appInfo.metaData) != null) {
            value = metaData.get(key);
        }

        // Unchecked cast: the caller's target type decides T, and nothing here checks the stored
        // type.
        return (T) value;
    }
}
