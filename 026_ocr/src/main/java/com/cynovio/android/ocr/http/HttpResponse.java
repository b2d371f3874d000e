package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Http 응답 정보를 갖는 클래스
 * <p>
 * HTTP 응답 정보에 대한 데이터 객체이다.
 * <ul>
 * <li>http 상태 코드 </li>
 * <li>http 상태 메세지 </li>
 * <li>http 응답 헤더 </li>
 * <li>http 응답 바디 </li>
 * </ul>
 */
public class HttpResponse {
    private final int code;

    @Nullable
    private final String message;

    @NonNull
    private final Map<String, String> headers;

    @Nullable
    private final ResponseBody body;

    HttpResponse(int code, @Nullable String message, @NonNull Map<String, String> headers,
                 @Nullable ResponseBody body) {
        this.headers = headers;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * http 상태 코드
     * <p>
     * get HTTP/HTTPS response code.
     */
    public int getCode() {
        return code;
    }

    /**
     * 응답 메시지에 포함된 헤더 필드를 반환한다.
     *
     * @return 응답 메시지에 포함된 헤더 필드
     */
    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 주어진 헤더 필드명에 대해 값을 반환한다.
     *
     * @param name 헤더 필드명
     * @return 헤더 필드 값
     */
    @Nullable
    public String getHeader(@NonNull String name) {
        // Lookup is exact and case-sensitive, using the names as the server sent them. The status
        // line sits under the null key.
        return headers.get(name);
    }

    /**
     * http 응답 상태 메시지
     * <p>
     * get HTTP/HTTPS response message.
     *
     * @return the response message, {@code null} if no such response exists.
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * http 응답 body
     *
     * @return 응답 바디
     */
    @Nullable
    public ResponseBody getBody() {
        return body;
    }

    /**
     * 응답이 성공인지 확인하는 함수
     *
     * @return 응답 성공 여부, 응답 성공:true, 응답 실패 :false
     */
    public boolean isSuccessful() {
        // Only 200 counts as success; 201, 204 and the other 2xx codes return false.
        return code == 200;
    }
}
