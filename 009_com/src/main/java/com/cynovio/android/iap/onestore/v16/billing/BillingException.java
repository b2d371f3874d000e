package com.cynovio.android.iap.onestore.v16.billing;

import androidx.annotation.NonNull;

import com.skplanet.dodo.pdu.Response;

/**
 * Query Billing 응답에 오류가 있는 경우 발생하는 Exception이다.
 */
public final class BillingException extends Exception {
    private static final long serialVersionUID = -1035920662286062294L;

    private final Response mResponse;

    /**
     * 생성자
     *
     * @param response 응답
     */
    public BillingException(@NonNull Response response) {
        // Message is "code:message", for example "0006:No response."; a response without a result
        // gives "NONE:NONE".
        super(response.result == null ? "NONE:NONE" : response.result.code + ':' + response.result.message);
        mResponse = response;
    }

    /**
     * 응답
     *
     * @return 응답
     */
    @NonNull
    public Response getResponse() {
        return mResponse;
    }
}
