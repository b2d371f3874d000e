/*
 * Static helpers that turn Google Play Billing objects into this library's IAP types: they map
 * product types to SKU types, test purchase states, extract a purchase's single product ID, copy
 * SKU details into an IapProductDetails, and recover a payment sequence from the purchase's
 * account identifiers. The methods share no state and need no call order.
 */
package iap.helper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;

import org.json.JSONException;

public class PurchaseHelper {

    @NonNull
    public static String toSkuType(@NonNull String productType) {
        // The match is exact and case-sensitive: both auto-renewable kinds become the subscription
        // type and the other three the one-time in-app type, while "consumable" throws.
        switch (productType) {
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return BillingClient.SkuType.SUBS;

            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return BillingClient.SkuType.INAPP;

            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * Requires both conditions, so a pending purchase lacking an order ID still returns false.
     */
    public static boolean isPurchasedWithoutOrderId(@NonNull Purchase purchase) {
        return TextUtil.isEmpty(purchase.getOrderId()) && isPurchased(purchase);
    }

    public static boolean isPromo(@NonNull IapPurchase purchase) {
        // The literal is the receiver, so a null purchase type yields false and "PROMO" matches.
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    public static boolean isPurchased(@NonNull Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public static boolean isPending(@NonNull Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
    }

    @NonNull
    public static String getSingleProductId(@NonNull Purchase purchase) throws IapException {
        // Both an empty list and a multi-product purchase are rejected; e.g. ["a"] returns "a",
        // while ["a","b"] throws a developer error.
        List<String> productIds = purchase.getProducts();
        if (productIds.isEmpty()) {
            throw IapExceptions.newDeveloperError("The list of product IDs in the purchase object is empty.");
        }
        if (productIds.size() > 1) {
            throw IapExceptions.newDeveloperError("The purchase object must have only one product ID.");
        }
        return productIds.get(0);
    }

    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct product,
                                                     @NonNull SkuDetails skuDetails) {
        // The same micros value fills both the float price, via IapHelper, and the raw micros
        // field; the period fields are copied as given even for one-time products.
        return new IapProductDetails.Builder(product)
                .setProductId(skuDetails.getSku())
                .setProductTitle(skuDetails.getTitle())
                .setProductDescription(skuDetails.getDescription())
                .setPrice(IapHelper.priceFloatValueOfMicros(skuDetails.getPriceAmountMicros()))
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setLocalizedPrice(skuDetails.getPrice())
                .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                .build();
    }

    @NonNull
    public static String parseObfuscatedProfileId(@NonNull Purchase purchase) throws IapException {
        // Each missing level raises its own message, so the error names which value was absent.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            throw IapExceptions.newError("AccountIdentifiers is null");
        }

        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        if (obfuscatedProfileId == null) {
            throw IapExceptions.newError("ObfuscatedProfileId is null");
        }

        // The obfuscated profile id carries an encoded payload that is parsed back here.
        IapProfile profile;
        try {
            profile = IapProfile.fromBase64(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            // Bad JSON and bad Base64 both surface as one JSON parsing error that keeps the cause.
            throw IapExceptions.newJsonParsingError(e);
        }
        // Only the payment sequence of the decoded profile is returned.
        return profile.getPaymentSeq();
    }
}
