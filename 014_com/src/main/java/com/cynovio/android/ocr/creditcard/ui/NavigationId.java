package com.cynovio.android.ocr.creditcard.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* 화면 전환할 화면을 구분할 수 있는 식별자 */
@Retention(RetentionPolicy.SOURCE)
@interface NavigationId {

    /* 신용 카드 표면 스캔 화면 */
    int SCAN = 0;

    /* 카드 정보 화면 */
    int INFO = 1;
}
