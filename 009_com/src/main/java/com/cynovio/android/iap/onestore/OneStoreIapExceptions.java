package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.v16.billing.BillingException;

/**
 * OneStore IAP 예외를 생성하는 팩토리.
 */
public final class OneStoreIapExceptions extends Exception {

    /**
     * {@link BillingException} 에서 {@link IapException}의 인스턴스를 취득합니다.
     *
     * @param exception 원스토어 결제 예외
     * @return IAP 예외를 변환한 오류
     */
    static IapException toIapException(@NonNull BillingException exception) {
        // The original BillingException is passed into the result together with the code and
        // message mapped from its response.
        return new IapException(OneStoreResultFactory.fromBillingException(exception));
    }
}
