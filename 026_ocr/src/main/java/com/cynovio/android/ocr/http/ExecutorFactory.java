package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;

/**
 * Http 실행 객체 팩토리 메서드를 정의한 인터페이스이다.
 */
public interface ExecutorFactory {
    /**
     * Http 실행 객체 생성한다.
     *
     * @return Http 실행 객체
     */
    @NonNull
    HttpExecutor create();
}
