package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * 엔에이치엔클라우드 인앱 결제에서 지원하는 데이터를 생성하기 위한 팩토리입니다.
 */
class IapDataFactory {

    /**
     * 구매한 상품 정보를 생성합니다.
     *
     * @param appKey      앱 키
     * @param productType 상품 유형
     * @param paymentSeq  결제 번호
     * @param userId      사용자 ID
     * @return 구매한 상품 정보
     * @throws IapException 구매한 상품 정보를 생성하는 중에 오류가 발생한 경우
     */
    @NonNull
    static ReservedPurchasePayload createPurchase(@NonNull String appKey, @NonNull String productType, @NonNull String paymentSeq,
                                @NonNull String userId) throws IapException {

        try {
            // The only checked failure is a missing digest algorithm, rewrapped as IapException so
            // callers handle a single exception type.
            return new ReservedPurchasePayload(appKey, productType, paymentSeq, userId);
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    /**
     * base64 인코딩된 문자열을 구매한 상품 정보로 전환합니다.
     *
     * @param base64 base64 문자열
     * @return 구매한 상품 정보
     */
    @Nullable
    private static ReservedPurchasePayload parsePurchase(@NonNull String base64) {
        try {
            // A malformed payload yields null after the stack trace is printed, so callers must
            // handle null.
            return new ReservedPurchasePayload(base64);
        } catch (JSONException | IllegalArgumentException e) {
            // error ignored
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 갤럭시 스토어에서 전달된 결제 정보를 이용하여 구매한 상품 정보를 생성합니다.
     *
     * @param purchase 결제한 상품 정보
     * @return 구매한 상품 정보
     */
    @Nullable
    static ReservedPurchasePayload parsePurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase) {
        String base64 = purchase.getPassThroughParam();
        // A store purchase without this payload gives null rather than an exception, the same as
        // an unparsable one.
        if (base64 == null) {
            return null;
        }

        return parsePurchase(base64);
    }

    /**
     * 결제할 상품 정보를 생성합니다.
     *
     * @param productType  상품 유형
     * @param productPrice 상품 가격
     * @param userId       사용자 ID
     * @return 결제할 상품 정보
     * @throws IapException 결제할 상품 정보를 생성하는 중에 오류가 발생한 경우
     */
    @NonNull
    static NonReservedPurchasePayload createProduct(@NonNull String productType, double productPrice,
                                      @NonNull String userId) throws IapException {
        try {
            return new NonReservedPurchasePayload(productType, productPrice, userId);
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    /**
     * 결제할 상품 정보를 생성합니다.
     *
     * @param productDetails 상품 정보
     * @param userID         사용자 ID
     * @return 결제할 상품 정보
     * @throws IapException 결제할 상품 정보를 생성하는 중에 오류가 발생한 경우
     */
    @NonNull
    static NonReservedPurchasePayload createProduct(@NonNull IapProductDetails productDetails, @NonNull String userID) throws IapException {
        // Only the product type and price are taken from the details; other fields are not carried
        // into the result.
        return createProduct(productDetails.getProductType(), productDetails.getPrice(), userID);
    }

    /**
     * 결제할 상품 정보를 생성합니다.
     *
     * @param product        상품 객체
     * @param productDetails 갤럭시 스토어에서 전달된 상품 정보
     * @param userId         사용자 ID
     * @return 결제할 상품 정보
     * @throws IapException 결제할 상품 정보를 생성하는 중에 오류가 발생한 경우
     */
    @NonNull
    static NonReservedPurchasePayload createProduct(@NonNull IapProduct product,
                                      @NonNull com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetails,
                                      @NonNull String userId) throws IapException {
        // The two inputs are first merged by GalaxyIapHelper.toProductDetails, and the result is passed to the
        // IapProductDetails overload, so both paths build products the same way.
        return createProduct(GalaxyIapHelper.toProductDetails(product, productDetails), userId);
    }

    /**
     * base64 인코딩된 문자열을 결제할 상품 정보로 전환합니다.
     *
     * @param base64 base64 문자열
     * @return 결제할 상품 정보
     */
    @Nullable
    static NonReservedPurchasePayload parseProduct(@NonNull String base64) {
        try {
            // As with purchases, invalid Base64 or JSON becomes null instead of an exception.
            return new NonReservedPurchasePayload(base64);
        } catch (JSONException | IllegalArgumentException e) {
            // error ignored
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 갤럭시 스토어에서 전달된 결제 정보를 이용하여 결제할 상품 정보를 생성합니다.
     *
     * @param purchase 결제 정보
     * @return 결제할 상품 정보
     */
    @Nullable
    static NonReservedPurchasePayload parseProduct(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase) {
        String base64 = purchase.getPassThroughParam();
        // A missing payload returns null before any parsing is attempted.
        if (base64 == null) {
            return null;
        }

        return parseProduct(base64);
    }

}
