package com.cynovio.android.iap.onestore.v16.billing;

import androidx.annotation.NonNull;

import com.skplanet.dodo.pdu.Response;

/**
 * Billing 결과 처리를 위한 함수 모음이다.
 */
public final class BillingResults {

    /**
     * 성공 결과 여부를 반환한다.
     *
     * @param result 결과
     * @return 성공인 경우는 {@code true}, 실패인 경우는 {@code false}.
     */
    public static boolean isSuccess(@NonNull Response.Result result) {
        // Only "0000" and "SP00" count as success; any other code, including null, is a failure.
        return ResultCode.SUCCESS_CODE.equals(result.code) || ResultCode.SUCCESS_SP_CODE.equals(result.code);
    }

    /**
     * 실패 결과 여부를 반환한다.
     *
     * @param result 결과
     * @return 실패인 경우는 {@code true}, 성공인 경우는 {@code false}.
     */
    public static boolean isFailure(@NonNull Response.Result result) {
        return !isSuccess(result);
    }

    /**
     * 입력된 결과 데이터를 응답 객체로 변환한다.
     *
     * @param code    결과 코드
     * @param message 결과 메시지
     * @return 응답 객체
     */
    static Response createResponse(@NonNull String code, @NonNull String message) {
        // Builds a response that holds only a result, used for locally raised errors; the other
        // fields stay null and 0.
        Response.Result result = new Response.Result(code, message, 0, null);
        return new Response(null, null, null, result);
    }
}
