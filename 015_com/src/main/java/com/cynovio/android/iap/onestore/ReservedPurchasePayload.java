package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 예약 구매 페이로드.
 */
class ReservedPurchasePayload extends PurchasePayload {
    /**
     * This holds the MD5 text of appKey followed by userId. The user ID itself is never written
     * into the payload.
     */
    @NonNull
    private final String userKeyHash;
    @NonNull
    private final String paymentSeq;

    /**
     * These short keys are what payloads already attached to purchases are read with. Renaming
     * them stops those payloads from parsing.
     */
    private static final String JSON_KEY_USER = "uk";
    private static final String JSON_KEY_PAYMENT_SEQ = "ps";

    /**
     * This creates a new instance of {@link ReservedPurchasePayload} class.
     *
     * @param appKey      앱 키
     * @param productType 현재 구매의 상품 유형 이름
     * @param paymentSeq  예약 구매의 요청 일련 번호
     * @param userId      사용자 아이디
     */
    ReservedPurchasePayload(@NonNull String appKey, @NonNull String productType,
                            @NonNull String paymentSeq, @NonNull String userId) throws NoSuchAlgorithmException {
        super(productType);
        // Hashing can throw NoSuchAlgorithmException, which is why only this constructor declares
        // it. The JSON constructors read the stored hash as-is.
        this.userKeyHash = hashUserKey(appKey, userId);
        this.paymentSeq = paymentSeq;
    }

    /**
     * This creates a new instance of {@link ReservedPurchasePayload} class with specified JSON object
     * representing the developer payload.
     *
     * @param jsonObject 개발자 페이로드를 나타내는 JSON 객체.
     * @throws JSONException JSON 형식 또는 키가 맞지 않으면 발생.
     */
    ReservedPurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // getString throws JSONException when a key is absent, so a payload lacking either field
        // is rejected.
        this.userKeyHash = jsonObject.getString(JSON_KEY_USER);
        this.paymentSeq = jsonObject.getString(JSON_KEY_PAYMENT_SEQ);
    }

    /**
     * This creates a new instance of {@link ReservedPurchasePayload} class with specified Base64 encoded
     * JSON string representing the developer payload.
     *
     * @param base64String JSON 문자열을 Base64로 인코딩한 개발자 페이로드.
     * @throws JSONException JSON 형식 또는 키가 맞지 않으면 발생.
     */
    ReservedPurchasePayload(@NonNull String base64String) throws JSONException {
        // The decoded bytes are read as a string in the platform default charset before JSON
        // parsing.
        this(new JSONObject(new String(Base64.decode(base64String, Base64.NO_WRAP))));
    }

    @NonNull
    private String hashUserKey(@NonNull String appKey, @NonNull String userId) throws NoSuchAlgorithmException {
        // The hash input is the plain concatenation with no separator, e.g. appKey "ab" and userId
        // "c" give the input "abc".
        return HashAlgorithm.md5().hash(appKey + userId).toString();
    }

    /**
     * 이 결제의 앱 키와 사용자 아이디가 일치하는지 확인합니다.
     *
     * @param appKey 앱 키
     * @param userId 사용자 아이디
     * @return 일치하는 경우 {@code true}를 반환하고, 그렇지 않으면 {@code false}를 반환합니다.
     */
    boolean matchesUser(@NonNull String appKey, @NonNull String userId) throws NoSuchAlgorithmException {
        // The hash is recomputed and compared as text, so it must render the same way it did when
        // stored.
        return userKeyHash.equals(hashUserKey(appKey, userId));
    }

    /**
     * 구매에 대한 예약 지불 요청의 일련 번호를 가져온다.
     *
     * @return 구매에 대한 예약 지불 요청의 일련 번호를 반환한다.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        // putOpt skips null values. Both fields are non-null, so both keys are always written.
        return super.toJson()
                .putOpt(JSON_KEY_USER, userKeyHash)
                .putOpt(JSON_KEY_PAYMENT_SEQ, paymentSeq);
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toPrettyJsonString();
    }
}
