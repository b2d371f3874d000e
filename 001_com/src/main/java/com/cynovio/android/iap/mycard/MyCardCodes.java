package com.cynovio.android.iap.mycard;

/**
 * MyCard 에서 사용되는 응답 코드
 */
public final class MyCardCodes {
    /**
     * 성공 응답 코드, {@value}
     */
    public static final int successCode = 0;

    /**
     * 사용자 취소 응답 코드, {@value}
     */
    public static final int userCanceledCode = 1;

    /**
     * 오류 응답 코드, {@value}
     */
    public static final int errorCode = 6;

    /**
     * 데이터 없음 응답 코드, {@value}
     */
    public static final int noDataCode = 9;

    static final int cancelCode = 1;
    static final int pendingCode = 3;

    private static final int returnCodeOffset = 100;
    private static final int paymentCodeOffset = 200;

    /**
     * Moves a MyCard return code into its own range, so 3 becomes 103. toPaymentCode() turns 3
     * into 203. The ranges stay apart while codes are below 100.
     */
    static int toReturnCode(int returnCode) {
        return returnCode + returnCodeOffset;
    }

    static int toPaymentCode(int paymentCode) {
        return paymentCode + paymentCodeOffset;
    }
}
