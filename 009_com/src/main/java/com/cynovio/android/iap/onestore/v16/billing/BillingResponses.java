/*
 * Shared canned Response objects whose only populated field is result. They are used for outcomes
 * this package produces itself instead of the plugin. NO_RESPONSE, NO_RESULT and NO_DATA all use
 * code "0006" and differ only in their message.
 */
package com.cynovio.android.iap.onestore.v16.billing;

import com.skplanet.dodo.pdu.Response;

/**
 * Billing 관련 응답 전체 정의이다.
 */
final class BillingResponses {
    public static final Response SUCCESS = BillingResults.createResponse(ResultCode.SUCCESS_CODE, BillingMessages.SUCCESS);
    public static final Response CLIENT_NULL = BillingResults.createResponse(ResultCode.CLIENT_NULL_CODE, BillingMessages.BILLING_CLIENT_NULL);
    public static final Response NO_RESPONSE = BillingResults.createResponse(ResultCode.ERROR_NO_RESPONSE, BillingMessages.NO_RESPONSE);
    public static final Response NO_RESULT = BillingResults.createResponse(ResultCode.ERROR_NO_RESPONSE, BillingMessages.NO_RESULT);
    public static final Response NO_DATA = BillingResults.createResponse(ResultCode.ERROR_NO_RESPONSE, BillingMessages.NO_DATA);
}
