/*
 * Converts billing SDK objects into the SDK's own types. A product-type string becomes an integer
 * code, and a ProductInfo becomes IapProductDetails. A SignedPurchase becomes either a purchased
 * flag or a PaymentTransaction rebuilt from its developer payload. isPurchased and toTransaction
 * cast the SignedPurchase to InAppPurchaseData, so any other implementation throws
 * ClassCastException.
 */
package helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;
import com.cynovio.android.iap.huawei.transaction.PaymentTransaction;
import com.cynovio.android.iap.util.IapHelper;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import payload.DeveloperPayload;

public final class ProductHelper {

    /**
     * Matching is exact and case-sensitive, since a String switch compares with equals. The two
     * auto-renewable kinds give 2 and the other three kinds give 0. Any other string, including an
     * empty one, throws IllegalArgumentException.
     */
    public static int toProductTypeCode(@NonNull String productType) {
        switch (productType) {
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return 2;

            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return 0;

            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct apiProduct, @NonNull ProductInfo productInfo) {
        // One micros value feeds two fields: a float price converted by IapHelper, and the raw
        // long. The localized display string comes separately from getPrice.
        return new IapProductDetails.Builder(apiProduct)
                .setProductId(productInfo.getProductId())
                .setProductTitle(productInfo.getProductName())
                .setProductDescription(productInfo.getProductDesc())
                .setPrice(IapHelper.priceFloatValueOfMicros(productInfo.getMicrosPrice()))
                .setPriceAmountMicros(productInfo.getMicrosPrice())
                .setPriceCurrencyCode(productInfo.getCurrency())
                .setLocalizedPrice(productInfo.getPrice())
                .build();
    }

    public static boolean isPurchased(@NonNull SignedPurchase signedPurchase) {
        // Only purchase state 0 counts as purchased; every other state returns false.
        return ((InAppPurchaseData) signedPurchase).getPurchaseState() == 0;
    }

    /**
     * Returns null when the purchase carries no payload or when the payload's stored key hash
     * differs from the hash of appKey. Callers must therefore treat null as "not from this app".
     */
    @Nullable
    public static PaymentTransaction toTransaction(@NonNull String appKey, @NonNull String productType,
                                                   @NonNull SignedPurchase signedPurchase)
            throws JSONException, NoSuchAlgorithmException {
        String developerPayload = ((InAppPurchaseData) signedPurchase).getDeveloperPayload();
        if (developerPayload == null) {
            return null;
        }

        // Base64-decodes the payload and parses it as JSON. A missing "ak" or "ps" key throws
        // JSONException. A malformed Base64 string propagates the decoder's
        // IllegalArgumentException unwrapped.
        DeveloperPayload payload = new DeveloperPayload(developerPayload);
        if (!payload.matchesAppKey(appKey)) {
            return null;
        }

        // build() throws when the product type, product ID or payment sequence is null or empty.
        return PaymentTransaction.builder()
                .setProductType(productType)
                .setProductId(((InAppPurchaseData) signedPurchase).getProductId())
                .setPaymentSeq(payload.getPaymentSeq())
                .build();
    }
}
