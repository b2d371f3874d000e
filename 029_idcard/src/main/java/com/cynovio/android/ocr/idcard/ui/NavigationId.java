package com.cynovio.android.ocr.idcard.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* 화면 전환할 화면을 구분할 수 있는 식별자 */
@Retention(RetentionPolicy.SOURCE)
@interface NavigationId {

    /* 신분증 스캔 화면 */
    int SCAN = 0;

    /* 신분증 정보 화면 */
    int INFO = 1;

    /* 인식 오류: 화면을 닫고 오류를 전달한다 */
    int ERROR = 2;
}
