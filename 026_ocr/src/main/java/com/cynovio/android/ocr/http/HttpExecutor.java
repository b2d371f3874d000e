package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;

/**
 * HTTP 요청을 실행하는 인터페이스이다.
 * <p>
 * HTTP 요청을 실행하고 응답을 얻는 최소 기능만을 제공한다.
 */
public interface HttpExecutor {

    /**
     * 주어진 HTTP 요청을 실행하고 그에 대한 응답을 돌려준다.
     *
     * @param request 실행할 요청
     * @return 요청 실행에 대한 응답
     * @throws IOException 요청 실행 중 여러가지 이유로 인한 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull
    HttpResponse execute(@NonNull HttpRequest request) throws IOException;
}
