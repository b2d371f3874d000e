package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;

/**
 * {@link ExecutorFactory} 인터페이스를 구현한 기본 실행 객체 팩토리이다.
 */
class DefaultExecutorFactory implements ExecutorFactory {
    /**
     * 기본 Http 실행 객체 생성 함수.
     *
     * @return http executor 인스턴스
     */
    @NonNull
    @Override
    public HttpExecutor create() {
        // Each call builds a new executor; ExecutorHolder calls this once and reuses the result.
        return new UrlConnectionExecutor();
    }
}
