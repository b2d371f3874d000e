package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.v16.billing.BillingException;
import com.cynovio.android.iap.onestore.v16.util.ResultCodeMapper;
import com.cynovio.android.util.TextUtil;
import com.skplanet.dodo.pdu.Response;

/**
 * OneStore 결과를 처리하는 팩토리 클래스.
 */

public final class OneStoreResultFactory {
    /**
     * Billing 응답 객체를 {@link IapResult}로 변환.
     *
     * @param response Billing 응답 객체
     * @return {@link IapResult} 반환
     */
    public static IapResult fromResponse(@NonNull Response response) {
        // Wraps the response in a BillingException so that both entry points share one mapping.
        final BillingException exception = new BillingException(response);
        return fromBillingException(exception);
    }

    /**
     * {@link BillingException} 을 {@link IapResult}로 변환.
     *
     * @param exception 원스토어 결제 예외
     * @return {@link IapResult}로 변환된 결과
     */
    static IapResult fromBillingException(@NonNull BillingException exception) {
        final Response response = exception.getResponse();
        final Response.Result result = response.result;

        // This default code is used when the response has no result or its code is empty.
        String responseCode = "0009";
        String responseMessage = "";
        if (result != null) {
            if (!TextUtil.isEmpty(result.code)) {
                responseCode = result.code;
            }
            // The message is taken as is, even when the code fell back to the default. It is empty
            // only when there is no result.
            responseMessage = result.message;
        }

        return new IapResult(ResultCodeMapper.toErrorCode(responseCode),
                ResultCodeMapper.getErrorMessage(responseCode, responseMessage), exception);
    }
}
