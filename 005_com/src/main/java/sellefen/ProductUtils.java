/*
 * Converts between OneStore SDK objects and this library's IAP types. It maps OneStore product
 * type names to "inapp" or "subscription" and builds IapProductDetails with a price formatted for
 * the default locale. It also classifies purchase states as pending or settled. A purchase becomes
 * a PurchaseTransaction only after its developer payload is parsed and verified against a key and
 * a user ID.
 */
package sellefen;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.payloads.DeveloperPayload;
import com.cynovio.android.iap.onestore.payloads.DeveloperPayloadFactory;
import com.cynovio.android.iap.onestore.transaction.PurchaseRequest;
import com.cynovio.android.iap.onestore.transaction.PurchaseTransaction;
import com.cynovio.android.iap.util.IapHelper;

import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Currency;

import org.json.JSONException;

public final class ProductUtils {

    @NonNull
    public static String toProductType(@NonNull String onestoreProductType) {
        String productType;
        // Three one-time kinds map to "inapp" and two renewable kinds map to "subscription". Any
        // other name, including a lowercase spelling, throws IllegalArgumentException, and a null
        // argument fails in the switch with NullPointerException.
        switch (onestoreProductType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                productType = "inapp";
                break;

            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                productType = "subscription";
                break;

            default:
                throw new IllegalArgumentException("Unsupported product type(" + onestoreProductType + ").");
        }
        return productType;
    }

    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull ProductDetail onestoreProductDetail) {
        // The OneStore price arrives as a string of micros; text that is not a decimal long makes
        // Long.parseLong throw NumberFormatException.
        long priceAmountMicros = Long.parseLong(onestoreProductDetail.getPriceAmountMicros());
        float price = IapHelper.priceFloatValueOfMicros(priceAmountMicros);
        return new IapProductDetails.Builder(product)
                .setProductId(onestoreProductDetail.getProductId())
                .setProductTitle(onestoreProductDetail.getTitle())
                .setPrice(IapHelper.priceFloatValueOfMicros(priceAmountMicros))
                .setPriceAmountMicros(priceAmountMicros)
                .setPriceCurrencyCode(onestoreProductDetail.getPriceCurrencyCode())
                .setLocalizedPrice(formatPrice(price, onestoreProductDetail.getPriceCurrencyCode()))
                .build();
    }

    @NonNull
    private static String formatPrice(float price, @NonNull String currencyCode) {
        Currency currency;
        // Currency.getInstance throws IllegalArgumentException for a code it does not support, and
        // that case falls back to the plain float text, such as "1.99".
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            currency = null;
        }
        if (currency == null) {
            return String.valueOf(price);
        }

        // Symbols and separators come from the device's default locale, with at most five fraction
        // digits.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(5);
        format.setCurrency(currency);
        return format.format(price);
    }

    public static boolean isPending(@NonNull PurchaseData purchase) {
        // Only states 1 and 2 count as settled; any other value, for example 0, makes the purchase
        // pending.
        return purchase.getPurchaseState() != 1 &&
                purchase.getPurchaseState() != 2;
    }

    @Nullable
    public static PurchaseTransaction toPurchaseTransaction(@NonNull String key,
                                                            @NonNull String productType,
                                                            @NonNull String userId,
                                                            @NonNull PurchaseData purchase)
            throws JSONException, NoSuchAlgorithmException {
        // A missing or unverified payload gives null rather than an exception, so callers must
        // check the result. JSONException and NoSuchAlgorithmException from the payload code still
        // propagate.
        DeveloperPayload payload = DeveloperPayloadFactory.fromPurchase(purchase);
        if (payload == null) {
            // Invalid Developer Payload.
            return null;
        }

        if (!payload.verify(key, userId)) {
            // Invalid Developer Payload.
            return null;
        }

        return PurchaseTransaction.builder()
                .setProductId(purchase.getProductId())
                .setProductType(productType)
                .setPaymentSeq(payload.getPaymentSeq())
                .build();
    }

    @NonNull
    public static PurchaseRequest toPurchaseRequest(@NonNull IapProductDetails productDetail, @NonNull String userId) {
        // Fields are copied from the product details, and build runs its non-empty checks on the
        // ID, type, currency code and user ID.
        return PurchaseRequest.builder()
                .setProductId(productDetail.getProductId())
                .setProductType(productDetail.getProductType())
                .setPriceAmountMicros(productDetail.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetail.getPriceCurrencyCode())
                .setUserId(userId)
                .build();
    }
}
