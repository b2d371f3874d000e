package com.cynovio.android.iap.onestore.client.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 구독 상태 변경에 사용하는 액션 타입입니다.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubscriptionAction {

    /**
     * 구독 상태 변경요청 해지를 위한 액션 문자열
     */
    String CANCEL_ACTION = "cancel";

    /**
     * 구독 상태 변경요청 취소를 위한 액션 문자열
     */
    String REACTIVATE_ACTION = "reactivate";
}
