package com.cynovio.android.iap.onestore.v19.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.v19.transaction.PaymentTransaction;
import com.cynovio.android.iap.onestore.v19.transaction.PurchaseTransaction;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Currency;

import org.json.JSONException;

import torvinex.DeveloperPayload;

/**
 * OneStore Utilities.
 */
public final class OneStoreIapHelper {
    /**
     * Gets purchase type string of the product.
     *
     * @param productType The OneStore product type.
     * @return This method returns the following values based on product type.
     * <ul>
     *     <li>{@code AUTO_RENEWABLE}, {@code CONSUMABLE_AUTO_RENEWABLE}: {@code auto}</li>
     *     <li>{@code CONSUMABLE}, {@code NON_CONSUMABLE}, {@code NON_RENEWABLE}: {@code inapp}</li>
     * </ul>
     */
    @NonNull
    public static String toPurchaseType(@NonNull String productType) {
        // Only these five types are accepted. Any other value throws instead of falling back, so a
        // new store type has to be added here explicitly.
        switch (productType) {
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return "auto";

            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";

            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * Create product details.
     *
     * @param product       The product.
     * @param productDetail The detailed product information of the OneStore.
     * @return The {@link IapProductDetails}.
     */
    @NonNull
    public static IapProductDetails createProductDetails(@NonNull IapProduct product, @NonNull ProductDetail productDetail) {
        // The store reports the price in micro-units as a string. An empty or non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        final long priceAmountMicros = Long.parseLong(productDetail.getPriceAmountMicros());
        final float price = IapHelper.priceFloatValueOfMicros(priceAmountMicros);
        return new IapProductDetails.Builder(product)
                .setProductId(productDetail.getProductId())
                .setProductTitle(productDetail.getTitle())
                .setPrice(IapHelper.priceFloatValueOfMicros(priceAmountMicros))
                .setPriceAmountMicros(priceAmountMicros)
                .setPriceCurrencyCode(productDetail.getPriceCurrencyCode())
                .setLocalizedPrice(formatLocalizedPrice(price, productDetail.getPriceCurrencyCode()))
                .build();
    }

    @NonNull
    private static String formatLocalizedPrice(float price, @NonNull String priceCurrencyCode) {
        Currency currency;
        try {
            currency = Currency.getInstance(priceCurrencyCode);
        } catch (IllegalArgumentException e) {
            currency = null;
        }
        if (currency == null) {
            return String.valueOf(price);
        }

        // The currency comes from the store, but symbol placement and digit grouping follow the
        // device's default locale.
        final NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setMaximumFractionDigits(5);
        formatter.setCurrency(currency);

        return formatter.format(price);
    }

    /**
     * Converts {@link PurchaseData} to the {@link PaymentTransaction}.
     * <p>
     * This method returns {@code null} in one of the following cases.
     * <ul>
     *     <li>If the developer payload is {@code null} or empty.</li>
     *     <li>If the app key of the developer payload is not matched.</li>
     * </ul>
     *
     * @param appKey       App key.
     * @param productType  The product type.
     * @param purchaseData Purchase data.
     * @return The {@link PaymentTransaction}.
     * @throws DeveloperPayloadUtil.BadBase64Exception If the developer payload is not encoded by base-64 format.
     * @throws JSONException            If the developer payload is not correctly formatted as JSON.
     * @throws NoSuchAlgorithmException If the MD5 algorithm is unavailable.
     */
    @Nullable
    public static PaymentTransaction createTransaction(@NonNull String appKey, @NonNull String productType,
                                             @NonNull PurchaseData purchaseData)
            throws DeveloperPayloadUtil.BadBase64Exception, JSONException, NoSuchAlgorithmException {
        final String developerPayload = purchaseData.getDeveloperPayload();
        // A missing or empty payload is not an error. Null is returned before any decoding, so no
        // Base64 or JSON exception can come from this case.
        if (TextUtil.isEmpty(developerPayload)) {
            return null;
        }

        final DeveloperPayload payload = DeveloperPayloadUtil.parseDeveloperPayload(developerPayload);
        // Only the MD5 hashes are compared. A payload created with a different app key yields
        // null, so purchases made under another app key never become transactions here.
        if (!payload.isSameAppKey(appKey)) {
            return null;
        }

        // The product ID comes from the purchase and the payment sequence from the payload. The
        // product type is taken from the caller, not from the purchase data.
        return PaymentTransaction.builder()
                .setProductId(purchaseData.getProductId())
                .setProductType(productType)
                .setPaymentSeq(payload.getPaymentSeq())
                .build();
    }

    /**
     * Create a {@link PurchaseTransaction} from the product details.
     *
     * @param details The product details.
     * @param userId  The user ID.
     * @return The {@link PurchaseTransaction}.
     */
    @NonNull
    public static PurchaseTransaction createTransactionRequest(
            @NonNull IapProductDetails details, @NonNull String userId) {
        return PurchaseTransaction.builder()
                .setProductId(details.getProductId())
                .setProductType(details.getProductType())
                .setPriceAmountMicros(details.getPriceAmountMicros())
                .setPriceCurrencyCode(details.getPriceCurrencyCode())
                .setUserId(userId)
                .build();
    }

    /**
     * Checks whether the purchase state is neither {@code 1} nor {@code 2}.
     *
     * @param purchaseData The {@link PurchaseData}.
     * @return If the purchase state is neither {@code 1} nor {@code 2}, this method returns {@code true}.
     */
    public static boolean isOtherPurchaseState(@NonNull PurchaseData purchaseData) {
        // Any state other than 1 and 2 counts as other, including values not known here.
        return purchaseData.getPurchaseState() != 1
                && purchaseData.getPurchaseState() != 2;
    }
}
