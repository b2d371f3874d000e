package com.cynovio.android.iap.mycard;

import androidx.annotation.Nullable;

/**
 * 인앱 결제 SDK 에서 생성된 예외.
 */
public final class MyCardException extends Exception {
    /**
     * The code is fixed at construction and is sent by MyCardProxyActivity as the response code of
     * a failure broadcast.
     */
    private final int mCode;

    /**
     * 예외 개체를 생성한다.
     *
     * @param code    오류 코드
     * @param message 상세한 메시지
     */
    MyCardException(int code, @Nullable String message) {
        this(code, message, null);
    }

    /**
     * 예외 개체를 생성한다.
     *
     * @param code    오류 코드
     * @param message 상세한 메시지
     * @param cause   원래 예외의 참조를 저장할 예외
     */
    MyCardException(int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    /**
     * 예외의 오류 코드를 반환한다.
     *
     * @return 오류 코드
     */
    public int getCode() {
        return mCode;
    }
}
