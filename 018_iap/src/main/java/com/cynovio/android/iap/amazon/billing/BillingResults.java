package com.cynovio.android.iap.amazon.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapResult;

/**
 * IapResult 클래스를 생성하기 위한 헬퍼 클래스이다.
 */
public final class BillingResults {

    /**
     * {@link BillingResponse} 오류 객체로부터 {@link IapResult} 객체를 생성하는 유틸 메소드
     *
     * @param response {@link BillingResponse} 객체
     * @return {@link IapResult} 객체
     */
    public static IapResult fromResponse(@NonNull BillingResponse response) {
        // The response is wrapped in an exception so the resulting IapResult carries it as its
        // cause.
        final BillingException cause = new BillingException(response);
        return fromException(cause);
    }

    /**
     * {@link BillingException} 오류 객체로부터 {@link IapResult} 객체를 생성하는 유틸 메소드
     *
     * @param e {@link BillingException} 객체
     * @return {@link IapResult} 객체
     */
    public static IapResult fromException(@NonNull BillingException e) {
        final BillingResult result = e.getBillingRequestStatus();
        // The raw code drives both the converted result code and the converted message.
        // ResponseConverter may replace the message based on the code.
        int resultCode = result.getCode();
        String resultMessage = result.getMessage();
        return new IapResult(ResponseConverter.toResponseCode(resultCode),
                ResponseConverter.toMessage(resultCode, resultMessage),
                e);
    }

    /**
     * 오류 코드(6)를 지닌 {@link IapResult} 객체를 생성하는 유틸 메소드
     *
     * @param message 오류 메시지. {@code null}이 아니다.
     * @return 오류 코드를 지닌 {@link IapResult} 객체
     */
    @NonNull
    public static IapResult createError(@NonNull String message) {
        // All three createError variants produce code 6. This one has no cause attached.
        return create(IapResult.ERROR, message, null);
    }

    /**
     * 오류 코드(6)를 지닌 {@link IapResult} 객체를 생성하는 유틸 메소드
     *
     * @param message 오류 메시지. {@code null}이 아니다.
     * @param cause   Original error.
     * @return 오류 코드를 지닌 {@link IapResult} 객체
     */
    @NonNull
    public static IapResult createError(@NonNull String message, @Nullable Throwable cause) {
        return create(IapResult.ERROR, message, cause);
    }

    /**
     * 오류 코드(6)를 지닌 {@link IapResult} 객체를 생성하는 유틸 메소드
     *
     * @param message 오류 메시지. {@code null}이 아니다.
     * @param e       Original error.
     * @return 오류 코드를 지닌 {@link IapResult} 객체
     */
    @NonNull
    public static IapResult createErrorWithCause(@NonNull String message, @Nullable Throwable e) {
        // This behaves the same as createError(message, cause).
        return create(IapResult.ERROR, message, e);
    }

    /**
     * Every public factory here funnels into this constructor call.
     */
    @NonNull
    private static IapResult create(int resultCode, @NonNull String message, @Nullable Throwable cause) {
        return new IapResult(resultCode, message, cause);
    }
}
