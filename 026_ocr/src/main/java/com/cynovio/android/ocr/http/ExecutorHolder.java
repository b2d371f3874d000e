/*
 * Creates one HttpExecutor from the factory on the first getExecutor call and returns that same
 * instance on every later call; the default factory yields a UrlConnectionExecutor.
 */
package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * HTTP 요청 실행(Executor) 객체의 단일 인스턴스를 제공하기 위한 래퍼 클래스이다.
 */
public class ExecutorHolder {
    @NonNull
    private final ExecutorFactory factory;

    @Nullable
    private HttpExecutor executor;

    public ExecutorHolder(@NonNull ExecutorFactory factory) {
        this.factory = factory;
    }

    public ExecutorHolder() {
        this(new DefaultExecutorFactory());
    }

    public HttpExecutor getExecutor() {
        if (executor == null) {
            executor = factory.create();
        }

        return executor;
    }
}
