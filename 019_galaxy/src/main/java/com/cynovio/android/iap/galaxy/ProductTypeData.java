package com.cynovio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 타입 데이터입니다.
 */
class ProductTypeData {

    private static final String KEY_PRODUCT_TYPE = "productType";

    @NonNull
    private final String productType;

    /**
     * 이 클래스를 생성합니다.
     *
     * @param productType 상품 유형
     */
    ProductTypeData(@NonNull String productType) {
        this.productType = productType;
    }

    /**
     * 이 클래스를 생성합니다.
     *
     * @param jsonObject JSON 파라미터 객체
     * @throws JSONException The {@link org.json.JSONObject} does't have a value of produtType
     */
    ProductTypeData(@NonNull JSONObject jsonObject) throws JSONException {
        // Throws when the key is absent or null, so every parsed instance holds a product type.
        this.productType = jsonObject.getString(KEY_PRODUCT_TYPE);
    }

    /**
     * Get product type.
     *
     * @return the product type
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Convert to a base64 encoded string.
     *
     * @return the base64 encoded string
     * @throws JSONException Invalid JSON value.
     */
    @NonNull
    String toBase64() throws JSONException {
        // NO_WRAP keeps the output on one line with no trailing newline. The JSON is built first,
        // so subclass fields added in toJsonObject are included.
        return Base64.encodeToString(toJsonObject().toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Convert to JSON object.
     *
     * @return the json object
     * @throws JSONException Invalid JSON value.
     */
    @CallSuper
    @NonNull
    protected JSONObject toJsonObject() throws JSONException {
        // Subclasses must call this through super and add their own fields to the returned object.
        return new JSONObject().putOpt(KEY_PRODUCT_TYPE, productType);
    }

    /**
     * Convert to JSON string.
     *
     * @return the json string
     */
    @Nullable
    String toJsonString() {
        try {
            // Indented by two spaces for readable output; failures return null instead of
            // throwing.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            // error ignored
            e.printStackTrace();
            return null;
        }
    }

}
