package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Http 응답 메세지의 응답 필드를 제외한 바디 부분을 감싸는 클래스이다.
 * <p>
 * HTTP 응답의 body 입력 스트림을 감싸는 클래스이다.
 *
 * @see HttpResponse
 */
public class ResponseBody {

    private final long contentLength;

    @NonNull
    private final InputStream stream;

    ResponseBody(long length, @NonNull InputStream stream) {
        this.contentLength = length;
        this.stream = stream;
    }

    /**
     * 컨텐츠 길이를 반환한다.
     *
     * @return 컨텐츠 길이
     */
    public long getContentLength() {
        // Taken from the connection's content length, which is -1 when the server sent none.
        return contentLength;
    }

    /**
     * 지정된 Http 연결과 관련된 입력 스트림을 반환한다.
     * <p>
     * 연결의 입력 스트림을 얻지 못한 경우 에러 스트림을 감싼다.
     * <p>
     * 이 스트림은 Caller 에 의해서 Close 되야 한다.
     *
     * @return 응답 바디의 입력 스트림
     */
    @NonNull
    public InputStream getStream() {
        return stream;
    }

    /**
     * 지정된 연결로 부터 응답을 문자열로 읽어들인다.
     *
     * @return 응답을 문자열로 변환한 객체
     * @throws IOException 입출력 스트림으로 부터 읽는 도중 에러가 발생한 경우
     */
    @NonNull
    public String readString() throws IOException {
        String line;
        StringBuilder builder = new StringBuilder();

        // Decodes with the platform default charset. Closing the reader closes the stream and so
        // disconnects, which means this can be called only once.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body of "a\nb" is returned as "ab".
                builder.append(line);
            }
        }

        return builder.toString();
    }
}
