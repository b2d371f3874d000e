package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 전자 영수증 정보입니다.
 */
public class MobillPurchase {
    /**
     * Keys of the receipt JSON read by the getters below. Each must match the server's field name
     * exactly.
     */
    private static final String marketIdKey = "marketId";
    private static final String marketAppIdKey = "marketAppId";
    private static final String productNoKey = "productNo";
    private static final String marketProductIdKey = "marketProductId";
    private static final String productTypeKey = "productType";

    private static final String userIdKey = "userId";

    private static final String marketPurchaseIdKey = "marketPurchaseId";
    private static final String purchaseNoKey = "purchaseNo";
    private static final String purchaseTokenKey = "purchaseToken";
    private static final String marketPurchaseStatusKey = "marketPurchaseStatus";
    private static final String marketPurchaseTimeMillisKey = "marketPurchaseTimeMillis";
    private static final String priceKey = "price";
    private static final String currencyKey = "currency";
    private static final String environmentKey = "environment";
    private static final String isTestPurchaseKey = "isTestPurchase";
    private static final String isCompletedPurchaseKey = "isCompletedPurchase";
    private static final String subscriptionKey = "subscription";
    private static final String payloadKey = "payload";

    @NonNull
    private final String json;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * The text form is captured once here. Later changes to the passed object reach the getters,
     * but not getJson, equals or hashCode.
     */
    MobillPurchase(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * 마켓 구분자를 반환합니다.
     *
     * @return 마켓 구분자
     */
    @Nullable
    public String getMarketId() {
        return JsonUtil.getOptionalString(jsonObject, marketIdKey);
    }

    /**
     * 파트너사 앱의 구분자를 반환합니다.
     *
     * @return 파트너사 앱의 구분자
     */
    @Nullable
    public String getMarketAppId() {
        return JsonUtil.getOptionalString(jsonObject, marketAppIdKey);
    }

    /**
     * 발급 상품 번호를 반환합니다.
     *
     * @return 발급 상품 번호
     */
    @Nullable
    public String getProductNo() {
        return JsonUtil.getOptionalString(jsonObject, productNoKey);
    }

    /**
     * 마켓에서 발급 받은 상품 ID를 반환합니다.
     *
     * @return 마켓에서 발급 받은 상품 ID.
     */
    @Nullable
    public String getMarketProductId() {
        return JsonUtil.getOptionalString(jsonObject, marketProductIdKey);
    }

    /**
     * 상품의 유형을 반환합니다.
     *
     * @return 상품의 유형
     */
    @Nullable
    public String getProductType() {
        return JsonUtil.getOptionalString(jsonObject, productTypeKey);
    }

    /**
     * 파트너사의 사용자 ID를 반환합니다.
     *
     * @return 파트너사의 사용자 ID
     */
    @Nullable
    public String getUserId() {
        return JsonUtil.getOptionalString(jsonObject, userIdKey);
    }

    /**
     * 마켓에서 발급 받은 주문번호를 반환합니다.
     *
     * @return 마켓에서 발급 받은 주문번호.
     */
    @Nullable
    public String getMarketPurchaseId() {
        return JsonUtil.getOptionalString(jsonObject, marketPurchaseIdKey);
    }

    /**
     * 결제 순번을 반환합니다.
     *
     * @return 결제 순번
     */
    @Nullable
    public String getPurchaseNo() {
        return JsonUtil.getOptionalString(jsonObject, purchaseNoKey);
    }

    /**
     * 마켓에서 전달받은 구매 토큰값을 반환합니다.
     *
     * @return 마켓에서 전달받은 구매 토큰값.
     */
    @Nullable
    public String getPurchaseToken() {
        return JsonUtil.getOptionalString(jsonObject, purchaseTokenKey);
    }

    /**
     * 마켓의 상품 구매 정보의 상태를 반환합니다.
     *
     * @return 마켓의 상품 구매 정보의 상태.
     * @see PurchaseStatus
     */
    @Nullable
    public String getMarketPurchaseStatus() {
        return JsonUtil.getOptionalString(jsonObject, marketPurchaseStatusKey);
    }

    /**
     * 마켓에서 전달받은 구매 시각을 반환합니다.
     *
     * @return 마켓에서 전달받은 구매 시각 (millisecond 단위).
     */
    public long getMarketPurchaseTimeMillis() {
        // The return type is primitive, so an absent time cannot be told apart from the default
        // JsonUtil supplies.
        return JsonUtil.getOptionalLong(jsonObject, marketPurchaseTimeMillisKey);
    }

    /**
     * 가격을 반환합니다.
     *
     * @return 가격
     */
    public double getPrice() {
        return JsonUtil.getOptionalDouble(jsonObject, priceKey);
    }

    /**
     * 통화 코드를 반환합니다.
     *
     * @return 통화 코드
     */
    @Nullable
    public String getCurrency() {
        return JsonUtil.getOptionalString(jsonObject, currencyKey);
    }

    /**
     * 구매 환경을 반환합니다.
     *
     * @return 구매 환경
     */
    @Nullable
    public String getEnvironment() {
        return JsonUtil.getOptionalString(jsonObject, environmentKey);
    }

    /**
     * 구매 환경을 반환합니다. "Sandbox"는 "Test"로 바꾸어 반환합니다.
     *
     * @return 구매 환경
     */
    @Nullable
    public String getNormalizedEnvironment() {
        // The match ignores case, so "sandbox" or "SANDBOX" also become "Test". Null and every
        // other value pass through unchanged, with their original casing.
        String environment = getEnvironment();

        if ("Sandbox".equalsIgnoreCase(environment)) {
            environment = "Test";
        }

        return environment;
    }

    /**
     * 테스트 구매 여부를 반환합니다.
     *
     * @return 테스트 구매이면 true, 아니면 false.
     */
    public boolean isTestPurchase() {
        return JsonUtil.getOptionalBoolean(jsonObject, isTestPurchaseKey);
    }

    /**
     * 구매가 완료되었는지 반환합니다.
     *
     * @return 구매가 완료되었으면 true, 아니면 false.
     */
    public boolean isCompletedPurchase() {
        return JsonUtil.getOptionalBoolean(jsonObject, isCompletedPurchaseKey);
    }

    /**
     * 구독 정보를 반환합니다.
     *
     * @return 구독 정보
     */
    @Nullable
    public SubscriptionRecord getSubscription() {
        // optJSONObject yields null both when the key is missing and when its value is not a JSON
        // object, so either case returns null. A new wrapper is built on every call.
        final JSONObject jsonObject = this.jsonObject.optJSONObject(subscriptionKey);

        if (jsonObject == null) {
            return null;
        }

        return new SubscriptionRecord(jsonObject);
    }

    /**
     * 사용자 페이로드를 반환합니다.
     *
     * @return 사용자 페이로드. 페이로드가 없을 경우 null 반환.
     */
    @Nullable
    public PurchasePayload getPayload() {
        // Returns null if payload is missing or is not a JSON object. Each call wraps it anew.
        final JSONObject jsonObject = this.jsonObject.optJSONObject(payloadKey);

        if (jsonObject == null) {
            return null;
        }

        return new PurchasePayload(jsonObject);
    }

    /**
     * 구매 객체의 JSON 정보를 반환합니다.
     *
     * @return 구매 객체의 JSON 정보
     */
    @NonNull
    public String getJson() {
        return json;
    }

    @Override
    public int hashCode() {
        // Hash and equality use the text captured at construction. Two purchases with the same
        // fields but a different key order or formatting are therefore not equal.
        return json.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        // An exact class match, rather than instanceof, keeps equals symmetric if a subclass ever
        // appears.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MobillPurchase that = (MobillPurchase)obj;
        return json.equals(that.json);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillPurchase: " + json;
    }

    /**
     * 구매 상태입니다.
     * <ul>
     *     <li>{@link #recoveredStatus}</li>
     *     <li>{@link #renewedStatus}</li>
     *     <li>{@link #canceledSubscriptionStatus}</li>
     *     <li>{@link #purchasedStatus}</li>
     *     <li>{@link #repurchasedStatus}</li>
     *     <li>{@link #onHoldStatus}</li>
     *     <li>{@link #inGraceStatus}</li>
     *     <li>{@link #restartedStatus}</li>
     *     <li>{@link #pausedStatus}</li>
     *     <li>{@link #pauseScheduledStatus}</li>
     *     <li>{@link #revokedStatus}</li>
     *     <li>{@link #expiredStatus}</li>
     * </ul>
     */
    public interface PurchaseStatus {
        /**
         * 복구
         */
        String recoveredStatus = "RECOVERED";

        /**
         * 구독-갱신
         */
        String renewedStatus = "RENEWED";

        /**
         * 구독-구독 취소
         */
        String canceledSubscriptionStatus = "CANCELED_SUBSCRIPTION";

        /**
         * 구매-구매
         */
        String purchasedStatus = "PURCHASED";

        /**
         * 구독-재구독
         */
        String repurchasedStatus = "REPURCHASED";

        /**
         * 구독-HOLD
         */
        String onHoldStatus = "ON_HOLD";

        /**
         * 구독-GRACE_PERIOD 진입
         */
        String inGraceStatus = "IN_GRACE";

        /**
         * 구독-재개
         */
        String restartedStatus = "RESTARTED";

        /**
         * 구독-즉시 일시정지
         */
        String pausedStatus = "PAUSED";

        /**
         * 구독-일시정지 예약
         */
        String pauseScheduledStatus = "PAUSE_SCHEDULED";

        /**
         * 구매-환불
         */
        String revokedStatus = "REVOKED";

        /**
         * 구독-만료
         */
        String expiredStatus = "EXPIRED";
    }
}
