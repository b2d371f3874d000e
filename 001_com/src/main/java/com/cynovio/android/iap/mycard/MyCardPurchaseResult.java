package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyCard에 대한 구매 결과 정보
 */
public final class MyCardPurchaseResult {
    @NonNull
    private final String facTradeSeq;
    @NonNull
    private final String paymentType;
    private final float amount;
    @NonNull
    private final String currency;
    @NonNull
    private final String myCardTradeNo;
    @NonNull
    private final String myCardType;
    @NonNull
    private final String promoCode;
    @NonNull
    private final String serialId;
    @NonNull
    private final String jsonString;

    /**
     * Every key is required, and a missing key throws JSONException. The raw text is kept as given
     * for getJsonString() and toString().
     */
    public MyCardPurchaseResult(@NonNull String jsonString) throws JSONException {
        final JSONObject json = new JSONObject(jsonString);

        this.facTradeSeq = json.getString("facTradeSeq");
        this.paymentType = json.getString("paymentType");
        // Read as a string, so both "150" and 150 in the JSON give 150.0f. Non-numeric text throws
        // NumberFormatException, not JSONException.
        this.amount = Float.parseFloat(json.getString("amount"));
        this.currency = json.getString("currency");
        // The JSON key is spelled "myCardTradeNO" with a capital N and O, unlike the field and
        // getter names.
        this.myCardTradeNo = json.getString("myCardTradeNO");
        this.myCardType = json.getString("myCardType");
        this.promoCode = json.getString("promoCode");
        this.serialId = json.getString("serialId");

        this.jsonString = jsonString;
    }

    /**
     * 결제 시퀀스를 반환한다.
     *
     * @return 결제 시퀀스
     */
    @NonNull
    public String getFacTradeSeq() {
        return facTradeSeq;
    }

    /**
     * 결제 수단 정보를 반환한다.
     *
     * @return 결제 수단
     */
    @NonNull
    public String getPaymentType() {
        return paymentType;
    }

    /**
     * 결제 금액을 반환한다.
     *
     * @return 결제 금액
     */
    public float getAmount() {
        return amount;
    }

    /**
     * 통화 코드를 반환한다.
     *
     * @return 통화 코드
     */
    @NonNull
    public String getCurrency() {
        return currency;
    }

    /**
     * MyCard 거래 번호를 반환한다.
     *
     * @return 거래 번호
     */
    @NonNull
    public String getMyCardTradeNo() {
        return myCardTradeNo;
    }

    /**
     * MyCard 결제 타입을 반환한다.
     *
     * @return myCard 결제 타입
     */
    @NonNull
    public String getMyCardType() {
        return myCardType;
    }

    /**
     * 사용된 프로모션 코드를 반환한다.
     *
     * @return 프로모션 코드
     */
    @NonNull
    public String getPromoCode() {
        return promoCode;
    }

    /**
     * 시리얼 ID를 반환한다.
     *
     * @return 시리얼 ID
     */
    @NonNull
    public String getSerialId() {
        return serialId;
    }

    /**
     * JSON String 형태로 반환한다.
     *
     * @return JSON String 타입
     */
    @NonNull
    public String getJsonString() {
        return jsonString;
    }

    @NonNull
    @Override
    public String toString() {
        return "MyCardPurchase: " + jsonString;
    }
}
