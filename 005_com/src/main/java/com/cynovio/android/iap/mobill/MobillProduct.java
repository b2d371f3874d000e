/*
 * Wraps one entry of the product query reply as a read-only view. The getters read fields from the
 * held JSONObject through JsonUtil each time they are called. getJson, equals, hashCode and
 * toString use the string form taken in the constructor, so two products are equal exactly when
 * their JSON text matches.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 사용 상품 정보를 제공한다.
 */
public class MobillProduct {
    /**
     * Keys of the product JSON object read by the getters below.
     */
    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_PRODUCT_NO = "productNo";
    private static final String KEY_MARKET_PRODUCT_ID = "marketProductId";
    private static final String KEY_USING_STATUS = "usingStatus";
    private static final String KEY_REGISTER_TIME_MILLIS = "registerTimeMillis";

    /**
     * jsonObject.toString() taken once at construction; identity and getJson depend only on this
     * string.
     */
    @NonNull
    private final String json;
    @NonNull
    private final JSONObject jsonObject;

    /**
     * Package-private; MobillProductList.getProducts creates one for each object in the products
     * array.
     */
    MobillProduct(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * Private; callers use isInUse, which reduces the raw status to a boolean.
     */
    @Nullable
    private String getUsingStatus() {
        return JsonUtil.getOptionalString(jsonObject, KEY_USING_STATUS);
    }

    /**
     * 상품명
     *
     * @return 상품명
     */
    @Nullable
    public String getProductName() {
        return JsonUtil.getOptionalString(jsonObject, KEY_PRODUCT_NAME);
    }

    /**
     * 상품 타입
     *
     * @return 상품 타입
     */
    @Nullable
    public String getProductType() {
        return JsonUtil.getOptionalString(jsonObject, KEY_PRODUCT_TYPE);
    }

    /**
     * 상품 번호
     *
     * @return 상품 번호
     */
    @Nullable
    public String getProductNo() {
        return JsonUtil.getOptionalString(jsonObject, KEY_PRODUCT_NO);
    }

    /**
     * 마켓 상품 Id
     *
     * @return 마켓 상품 Id
     */
    @Nullable
    public String getMarketProductId() {
        return JsonUtil.getOptionalString(jsonObject, KEY_MARKET_PRODUCT_ID);
    }

    /**
     * 등록 시간
     *
     * @return 등록 시간
     */
    public long getRegisterTimeMillis() {
        return JsonUtil.getOptionalLong(jsonObject, KEY_REGISTER_TIME_MILLIS);
    }

    /**
     * 사용 여부
     *
     * @return 사용 여부
     */
    public boolean isInUse() {
        // Case-insensitive, so "USE" or "use" gives true. Any other value, or a missing key
        // (null), gives false.
        return "USE".equalsIgnoreCase(getUsingStatus());
    }

    /**
     * JSON 정보
     *
     * @return JSON 정보
     */
    @NonNull
    public String getJson() {
        return json;
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps the two consistent.
        return json.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals a MobillProduct.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final MobillProduct that = (MobillProduct) obj;
        return json.equals(that.json);
    }

    @Override
    @NonNull
    public String toString() {
        return "MobillProduct: " + json;
    }
}
