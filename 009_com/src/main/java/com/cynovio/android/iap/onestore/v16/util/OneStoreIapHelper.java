/*
 * Connects the generic IAP types to the OneStore v16 SDK. It maps product types, turns SDK product
 * records into IapProductDetails priced in KRW, and reads plugin settings from the application's
 * manifest metadata through readMetaData. getPluginMode and getAppId turn bad or absent values
 * into InvalidMetadataException. Every member is static, and no state is kept between calls.
 */
package com.cynovio.android.iap.onestore.v16.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.Purchase;
import com.valralio.client.exception.InvalidMetadataException;
import com.skplanet.dodo.pdu.Response;

import java.text.NumberFormat;
import java.util.Currency;

import org.json.JSONObject;

public final class OneStoreIapHelper {

    private static final String TAG = "OneStoreIapHelper";
    private static final long MICROS_PER_UNIT = 1_000_000L;
    private static final String CURRENCY_CODE = "KRW";

    @NonNull
    public static String toOneStoreProductType(@NonNull String productType) {
        switch (productType) {
            case "CONSUMABLE":
                // Consumable In-app Billing.
                return "one-time";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * Compares without regard to case, so Promo, PROMO and promo all count.
     */
    public static boolean isPromo(@NonNull IapPurchase purchase) {
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    /**
     * Copies the SDK product's ID, name and price, and always tags the result with the fixed KRW
     * currency; the one price feeds the float price, the micros amount and the formatted string.
     */
    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct iapProduct,
                                                     @NonNull Response.Product product) {
        return new IapProductDetails.Builder(iapProduct)
                .setProductId(product.id)
                .setProductTitle(product.name)
                .setPrice(product.price.floatValue())
                .setPriceAmountMicros(toPriceMicros(product.price))
                .setPriceCurrencyCode(CURRENCY_CODE)
                .setLocalizedPrice(formatLocalizedPrice(product.price))
                .build();
    }

    /**
     * Formats with the device's default locale but the KRW currency, and allows up to five
     * fraction digits; if no Currency is found, it falls back to the plain number text.
     */
    @NonNull
    private static String formatLocalizedPrice(double price) {
        Currency currency = Currency.getInstance(CURRENCY_CODE);
        if (currency == null) {
            return String.valueOf(price);
        }

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMaximumFractionDigits(5);
        numberFormat.setCurrency(currency);
        return numberFormat.format(price);
    }

    /**
     * Scales by one million and truncates toward zero; for example, a price of 1100.0 gives
     * 1,100,000,000 micros.
     */
    private static long toPriceMicros(double price) {
        return (long) (price * MICROS_PER_UNIT);
    }

    /**
     * Returns the string stored under key in the manifest metadata, or null when the package info,
     * the metadata bundle or the key is missing.
     */
    @Nullable
    private static String readMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            // Without application info there is no metadata to read.
        }
        if (appInfo != null && appInfo.metaData != null) {
            return appInfo.metaData.getString(key);
        }
        return null;
    }

    /**
     * Missing or empty metadata means release. The word development in any case means development,
     * and release in any case means release. Anything else, such as dev, throws
     * InvalidMetadataException, and the chosen mode is logged on every call.
     */
    @NonNull
    public static String getPluginMode(@NonNull Context context) {
        String pluginMode = readMetaData(context, "iap:plugin_mode");
        String mode;
        if ("development".equalsIgnoreCase(pluginMode)) {
            mode = "development";
        } else if (!TextUtils.isEmpty(pluginMode) && !"release".equalsIgnoreCase(pluginMode)) {
            throw new InvalidMetadataException(
                    "metadata is invalid. iap:plugin_mode must be not set(release mode) " +
                            "or set to [development] or [release]");
        } else {
            mode = "release";
        }
        IapLog.d(TAG, "IapPlugin is " + mode + " mode.");
        return mode;
    }

    /**
     * Rereads and relogs the metadata through getPluginMode each time, so it throws on the same
     * invalid values.
     */
    public static boolean isDevelopmentMode(@NonNull Context context) {
        return "development".equalsIgnoreCase(getPluginMode(context));
    }

    /**
     * Only a null value is rejected, so an empty iap:app_id string is returned as is. The value is
     * logged before the check, so a missing ID still shows in the log as null.
     */
    @NonNull
    public static String getAppId(@NonNull Context context) {
        String appId = readMetaData(context, "iap:app_id");
        IapLog.d(TAG, "OneStore v16 App ID is " + appId + ".");
        if (appId == null) {
            throw new InvalidMetadataException("metadata is invalid. check iap:appId value.");
        }
        return appId;
    }

    /**
     * purchaseData may be null; the other three values go straight into the Purchase builder.
     */
    @NonNull
    public static Purchase buildPurchase(@NonNull String productId,
                                         @NonNull String txId,
                                         @NonNull String receipt,
                                         @Nullable JSONObject purchaseData) {
        return Purchase.builder()
                .setProductId(productId)
                .setTxId(txId)
                .setReceipt(receipt)
                .setPurchaseData(purchaseData)
                .build();
    }

}
