package com.cynovio.android.iap.amazon.transaction;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 트랜잭션 정보의 기본 모델입니다.
 */
public abstract class BaseTransaction {
    /**
     * 상품 식별자.
     */
    @NonNull
    private final String productId;

    /**
     * 상품 유형.
     */
    @NonNull
    private final String productType;

    /**
     * Package-private, so only transaction types in this package can extend it. Note the argument
     * order: product type first, then product ID.
     */
    BaseTransaction(@NonNull String productType, @NonNull String productId) {
        this.productType = productType;
        this.productId = productId;
    }

    /**
     * 상품 유형을 반환합니다.
     *
     * @return 상품 유형.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 상품 식별자를 반환합니다.
     *
     * @return 상품의 식별자.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 트랜잭션 정보를 JSON 객체로 변환합니다.
     *
     * @return 인스턴스의 JSON 객체.
     * @throws JSONException JSON 변환 과정에서 오류시 발생.
     */
    @CallSuper
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt leaves out null values. Subclasses must call this and add their own fields to the
        // returned object.
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId);
    }

    /**
     * 트랜잭션 정보를 JSON 문자열로 변환합니다.
     *
     * @return 인스턴스의 JSON 문자열. 에러 시 null.
     */
    @Nullable
    public String toJsonString() {
        try {
            // On a JSON error the stack trace is printed and null is returned.
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 트랜잭션 정보를 Pretty JSON 문자열로 변환합니다.
     *
     * @return 인스턴스의 Pretty JSON 문자열. 에러 시 null.
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            // Uses a 2-space indent. Returns null on failure, like toJsonString().
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
