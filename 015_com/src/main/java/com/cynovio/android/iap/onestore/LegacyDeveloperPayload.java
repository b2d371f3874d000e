/*
 * Older payload format with a product type code under "pt", the price in encoded form under "p"
 * and an MD5 hash of the user ID under "usr". It is written as JSON and read back from JSON or
 * Base64 JSON text. Building from raw values hashes the user ID and encodes the price, while
 * reading from JSON keeps both as stored. getPrice and matchesUserId undo or repeat those steps
 * when the values are needed.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.onestore.util.ProductTypes;
import com.cynovio.android.security.HashAlgorithm;
import com.cynovio.android.util.TextUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class LegacyDeveloperPayload extends PurchasePayload {

    private static final String PRODUCT_TYPE_KEY = "pt";
    private static final String PRICE_KEY = "p";
    private static final String USER_ID_KEY = "usr";

    @Nullable
    private final String price;

    @NonNull
    private final String userIdHash;

    LegacyDeveloperPayload(@NonNull String productType, @NonNull String price, @NonNull String userId) throws NoSuchAlgorithmException {
        super(productType);
        // The price is stored in its encoded (hex) form.
        this.price = ProductTypes.decimalToHex(price);
        this.userIdHash = HashAlgorithm.md5().hash(userId).toString();
    }

    LegacyDeveloperPayload(@NonNull JSONObject jsonObject) throws JSONException {
        // The numeric type code is mapped back to a product type string; toJson does the reverse
        // with fromProductType.
        super(ProductTypes.toProductType(jsonObject.getInt(PRODUCT_TYPE_KEY)));
        this.price = jsonObject.getString(PRICE_KEY);
        this.userIdHash = jsonObject.getString(USER_ID_KEY);
    }

    LegacyDeveloperPayload(@NonNull String base64String) throws JSONException {
        // Unlike DeveloperPayload, Base64 errors are not wrapped here and escape as
        // IllegalArgumentException.
        this(new JSONObject(new String(Base64.decode(base64String, Base64.NO_WRAP))));
    }

    @NonNull
    protected JSONObject toJson() throws JSONException {
        int productCode = ProductTypes.fromProductType(getProductType());
        return new JSONObject()
                .putOpt(PRODUCT_TYPE_KEY, productCode)
                .putOpt(PRICE_KEY, price)
                .putOpt(USER_ID_KEY, userIdHash);
    }

    @Nullable
    String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    String getPrice() {
        return price == null ? null : ProductTypes.hexToDecimal(price);
    }

    boolean matchesUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        // An empty stored hash matches no user ID, so a payload whose "usr" value is empty can
        // never pass this check.
        return !TextUtil.isEmpty(userIdHash) && userIdHash.equals(HashAlgorithm.md5().hash(userId).toString());
    }

    @NonNull
    @Override
    public String toString() {
        return "DeveloperPayloadOld: " + toJsonString();
    }
}
