package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 결제 예약 정보입니다.
 */
public class MobillReservation {

    /**
     * Keys of the reservation JSON read by the getters below. Each must match the server's field
     * name exactly.
     */
    private static final String marketIdKey = "marketId";
    private static final String userIdKey = "userId";
    private static final String productNoKey = "productNo";
    private static final String marketProductIdKey = "marketProductId";
    private static final String productTypeKey = "productType";
    private static final String purchaseNoKey = "purchaseNo";
    private static final String purchaseTokenKey = "purchaseToken";
    private static final String priceKey = "price";
    private static final String currencyKey = "currency";
    private static final String marketAppIdKey = "marketAppId";
    private static final String registerTimeMillisKey = "registerTimeMillis";
    private static final String payloadKey = "payload";

    @NonNull
    private final String json;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * Unlike MobillPurchase, this constructor is public. The text is captured once here, so later
     * changes to the passed object reach the getters but not getJson, equals or hashCode.
     */
    public MobillReservation(@NonNull JSONObject jsonObject) {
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
     * 파트너사의 사용자 ID를 반환합니다.
     *
     * @return 파트너사의 사용자 ID
     */
    @Nullable
    public String getUserId() {
        return JsonUtil.getOptionalString(jsonObject, userIdKey);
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
     * @return 마켓에서 발급 받은 상품 ID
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
     * 발급 결제 순번을 반환합니다.
     *
     * @return 발급 결제 순번
     */
    @Nullable
    public String getPurchaseNo() {
        return JsonUtil.getOptionalString(jsonObject, purchaseNoKey);
    }

    /**
     * 결제 순번에 따른 결제 수단을 구분하는 토큰값을 반환합니다.
     *
     * @return 결제 순번에 따른 결제 수단을 구분하는 토큰값
     */
    @Nullable
    public String getPurchaseToken() {
        return JsonUtil.getOptionalString(jsonObject, purchaseTokenKey);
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
     * 파트너사 발급 앱 등록 번호를 반환합니다.
     *
     * @return 파트너사 발급 앱 등록 번호
     */
    @Nullable
    public String getMarketAppId() {
        return JsonUtil.getOptionalString(jsonObject, marketAppIdKey);
    }

    /**
     * 결제 예약 정보가 등록된 시간을 반환합니다.
     *
     * @return 결제 예약 정보가 등록된 시간
     */
    public long getRegisterTimeMillis() {
        return JsonUtil.getOptionalLong(jsonObject, registerTimeMillisKey);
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
     * 결제 예약 객체의 JSON 정보를 반환합니다.
     *
     * @return 결제 예약 객체의 JSON 정보
     */
    @NonNull
    public String getJson() {
        return json;
    }

    @Override
    public int hashCode() {
        // Equality and hashing follow the captured text, so the same fields in a different key
        // order compare unequal.
        return json.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MobillReservation that = (MobillReservation)obj;
        return json.equals(that.json);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillReservation: " + json;
    }
}
