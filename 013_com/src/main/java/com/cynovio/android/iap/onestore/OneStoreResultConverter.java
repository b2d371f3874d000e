package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.ExtPayPurchaseResponse;
import com.cynovio.android.iap.mobill.ExtPayResultConverter;
import com.cynovio.android.iap.onestore.external.mobill.OneStoreExtPayException;

/**
 * 원스토어 결제에서 받은 Response 를 IapResult 로 변환하는 클래스
 */
public class OneStoreResultConverter {
    /**
     * 제목 형식이 잘 못되었을 때의 결과
     */
    static final IapResult titleInvalidResult = new IapResult(
            4, OneStoreErrorMessages.TITLE_INVALID_MESSAGE);

    /**
     * extras가 잘 못 되었을 때의 결과
     */
    static final IapResult extrasInvalidResult = new IapResult(
            4, OneStoreErrorMessages.EXTRAS_INVALID_MESSAGE);

    /**
     * 가격이 잘 못 되었을 때의 결과
     */
    static final IapResult priceInvalidResult = new IapResult(
            4, OneStoreErrorMessages.PRICE_INVALID_MESSAGE);

    /**
     * 통화 정보가 잘 못 되었을 때의 결과
     */
    static final IapResult currencyInvalidResult = new IapResult(
            4, OneStoreErrorMessages.CURRENCY_INVALID_MESSAGE);


    /**
     * 원스토어 결제에서 받은 Response를 IapResult로 변환한다.
     *
     * @param response Response 객체
     * @return 변환된 IapResult
     */
    public static IapResult toIapResult(@NonNull ExtPayPurchaseResponse response) {
        // Every response is wrapped in an OneStoreExtPayException, including successful ones. As a
        // result, each IapResult built here carries that exception.
        return toIapResult(new OneStoreExtPayException(response));
    }

    /**
     * OneStoreExtPayException 를 IapResult로 변환한다.
     *
     * @param billingException 원스토어의 IAP API 에러
     * @return 변환된 IapResult
     */
    static IapResult toIapResult(@NonNull OneStoreExtPayException billingException) {
        ExtPayPurchaseResponse response = billingException.getResponse();
        // The code comes from the response status, and the message is derived from the whole
        // response. The wrapping exception is attached as the cause.
        return new IapResult(
                ExtPayResultConverter.convertResponseStatus(response.getStatus()),
                ExtPayResultConverter.convertResponseDebugMessage(response), billingException);
    }
}
