package com.cynovio.android.unity.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.unity.core.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Products as JSON objects for Unity.
 */
public class IapProductExtension {

    private IapProductExtension() {
    }

    @NonNull
    public static JSONObject toJsonObject(@NonNull IapProduct product) {
        JSONObject result = new JSONObject();
        JsonUtils.putStringSafe(result, "productId", product.getProductId());
        JsonUtils.putStringSafe(result, "productSeq", product.getProductSequence());
        JsonUtils.putStringSafe(result, "productType", product.getProductType());
        JsonUtils.putStringSafe(result, "productName", product.getProductTitle());
        JsonUtils.putStringSafe(result, "productDescription", product.getProductDescription());
        try {
            result.put("activated", product.isActivated());
        } catch (JSONException ignored) {
            // A boolean is always accepted.
        }
        return result;
    }

    @NonNull
    public static JSONObject toJsonObject(@NonNull IapProductDetails productDetails) {
        JSONObject result = toJsonObject((IapProduct) productDetails);
        try {
            result.put("price", productDetails.getPrice());
        } catch (JSONException e) {
            // A price that is not a number is left out.
        }
        JsonUtils.putLongSafe(result, "priceAmountMicros", productDetails.getPriceAmountMicros());
        JsonUtils.putStringSafe(result, "currency", productDetails.getPriceCurrencyCode());
        JsonUtils.putStringSafe(result, "localizedPrice", productDetails.getLocalizedPrice());
        JsonUtils.putStringSafe(result, "subscriptionPeriod", productDetails.getSubscriptionPeriod());
        JsonUtils.putStringSafe(result, "freeTrialPeriod", productDetails.getFreeTrialPeriod());
        return result;
    }
}
