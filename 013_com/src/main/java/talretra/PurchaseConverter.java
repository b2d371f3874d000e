/*
 * Converts an ExtPayMobillPurchase into an IapPurchase, first checking the fields the purchase
 * needs and throwing a distinct IapExceptions value for the first one that fails. Store code,
 * payment sequence, product id, product sequence, product type and user id must be non-empty,
 * while currency code and access token need only be non-null, so an empty string passes for those
 * two. Payment id, price, payload and extras are copied without checks.
 */
package talretra;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.mobill.ExtPayMobillPurchase;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

public class PurchaseConverter {
    @NonNull
    public static IapPurchase toIapPurchase(@NonNull ExtPayMobillPurchase obillPurchase) throws IapException {
        final String storeCode = obillPurchase.getMarketId();
        final String paymentId = obillPurchase.getPaymentId();
        final String paymentSeq = obillPurchase.getPaymentSeq();
        final String productId = obillPurchase.getProductId();
        final String productSeq = obillPurchase.getProductSeq();
        final String productType = obillPurchase.getProductType();
        final String userId = obillPurchase.getUserId();
        final String priceCurrencyCode = obillPurchase.getPriceCurrencyCode();
        final String token = obillPurchase.getAccessToken();

        // The checks run in this order, so only the first failing field is reported even when
        // several are missing.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        }
        if (TextUtil.isEmpty(paymentSeq)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }
        if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }
        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }
        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        }
        if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }
        if (token == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        try {
            return IapPurchase.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setPaymentSequence(paymentSeq)
                    .setProductId(productId)
                    .setProductSeq(productSeq)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(obillPurchase.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(token)
                    .setPurchaseType(obillPurchase.isTestPurchase() ? "Test" : null)
                    .setDeveloperPayload(obillPurchase.getDeveloperPayload())
                    .setExtras(obillPurchase.getExtras())
                    .build();
        } catch (JSONException e) {
            // One of the builder calls can throw JSONException, which is wrapped so callers only
            // handle IapException.
            throw IapExceptions.newJsonParsingError(e);
        }
    }
}
