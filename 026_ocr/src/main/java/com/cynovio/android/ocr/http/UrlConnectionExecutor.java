package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link java.net.URLConnection} 을 이용하여 Http 통신을 위한 공통 객체이다.
 */
class UrlConnectionExecutor implements HttpExecutor {
    /**
     * Http 100 (Continue) 응답 코드
     */
    private static final int HTTP_CONTINUE = 100;

    /**
     * Content-Type 필드명
     */
    @NonNull
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Http 요청에 필요한 코드 및 설정을 적용한 {@link HttpURLConnection} 객채를 반환한다.
     *
     * @param request http 요청 데이터
     * @return {@link HttpURLConnection} 객체
     * @throws IOException Url 객채 변환 도중 정상적인 변환 불능인 경우
     */
    @NonNull
    private HttpURLConnection openConnection(@NonNull HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();

        connection.setRequestMethod(request.getMethod());
        // The same millisecond value bounds both connecting and each read; with the builder
        // default that is 10 seconds for each.
        connection.setReadTimeout(request.getTimeout());
        connection.setConnectTimeout(request.getTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);

        return connection;
    }

    /**
     * http request에 필요한 header 값 세팅한다.
     *
     * @param connection {@link HttpURLConnection} 객체
     * @param headers    {@link HttpRequest} 헤더 값들
     */
    private static void setHeaders(@NonNull HttpURLConnection connection, @Nullable Map<String, String> headers) {
        if (headers == null) {
            return;
        }

        for (String key : headers.keySet()) {
            String value = headers.get(key);

            connection.setRequestProperty(key, value);
        }
    }

    /**
     * http request에 필요한 body 값 세팅한다.
     *
     * @param connection {@link HttpURLConnection} 객체
     * @param body       요청 컨텐츠
     * @throws IOException 지정된 {@link RequestBody} 객체를 스트림에 전송하는 도중 문제가 발생한 경우
     */
    private static void writeBody(@NonNull HttpURLConnection connection, @Nullable RequestBody body)
            throws IOException {
        if (body == null) {
            return;
        }

        // Output has to be enabled before getOutputStream is called, or HttpURLConnection refuses
        // to give a stream.
        connection.setDoOutput(true);
        // This runs after setHeaders, so the body's type replaces any Content-Type header set on
        // the request.
        connection.setRequestProperty(CONTENT_TYPE, body.getContentType());

        // The body is fully written and the stream closed before the response code is asked for.
        try (BufferedOutputStream stream = new BufferedOutputStream(connection.getOutputStream())) {
            body.writeTo(stream);
            stream.flush();
        }
    }

    private static final class ConnectionInputStream extends FilterInputStream {
        @NonNull
        private final HttpURLConnection mConnection;

        protected ConnectionInputStream(@NonNull HttpURLConnection connection) {
            // getInputStream throws for error statuses such as 4xx and 5xx; the error stream is
            // wrapped instead, so callers read error bodies the same way.
            super(openInputStream(connection));
            mConnection = connection;
        }

        @Override
        public void close() throws IOException {
            // Closing the response stream also disconnects, so whoever holds the response body
            // owns the connection.
            super.close();
            mConnection.disconnect();
        }

        private static InputStream openInputStream(@NonNull HttpURLConnection connection) {
            InputStream result;
            try {
                result = connection.getInputStream();
            } catch (IOException e) {
                // 지정된 URLConnection의 에러 스트림을 반환한다. (http 에러 케이스)
                result = connection.getErrorStream();
                if (result == null) {
                    result = emptyOrFailingStream(connection, e);
                }
            }

            return result;
        }

        private static InputStream emptyOrFailingStream(@NonNull HttpURLConnection connection,
                                                        @NonNull IOException failure) {
            try {
                if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    return new ByteArrayInputStream(new byte[0]);
                }
            } catch (IOException ignored) {
                // 응답 코드를 얻지 못한 경우 아래의 스트림이 원래 오류를 전달한다.
            }
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    throw failure;
                }
            };
        }
    }

    /**
     * HEAD responses, 1xx, 204 and 304 carry no body under HTTP rules, so no stream is opened for
     * them.
     */
    private static boolean hasResponseBody(@NonNull String method, int responseCode) {
        return !HttpMethods.HEAD.equals(method)
                && !(HTTP_CONTINUE <= responseCode && responseCode < HttpURLConnection.HTTP_OK)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED
                ;
    }

    /**
     * 단일 호출로 HTTP 트랜잭션을 수행한다.
     * <p>
     * POST 요청인 경우 {@link HttpRequest} 에 포함된 {@link RequestBody} 를 전송한다.
     * 응답 바디가 있는 경우 응답 스트림을 닫으면 연결이 해제된다.
     * <p>
     * 응답 코드를 얻지 못하거나 실행에 실패한 경우 {@link java.io.IOException} Exception 을 발생시킨다.
     *
     * @param request 실행할 요청
     * @return 요청 실행에 대한 응답
     */
    @NonNull
    @Override
    public HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        HttpURLConnection connection = openConnection(request);
        setHeaders(connection, request.getHeaders());

        // Only POST sends a body; a body set together with GET is never written.
        if (HttpMethods.POST.equals(request.getMethod())) {
            writeBody(connection, request.getBody());
        }

        boolean connectionClosed = false;
        try {
            // Blocks until the status line arrives, sending the request first if it has not gone
            // out yet.
            int responseCode = connection.getResponseCode();

            if (responseCode == -1) {
                // -1 은 유효하지 않은 응답 코드를 나타낸다.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // Only the first value of each header is kept. HttpURLConnection also reports the
                // status line under a null key, which HashMap accepts.
                headers.put(entry.getKey(), entry.getValue().get(0));
            }

            ConnectionInputStream inputStream = null;
            if (hasResponseBody(request.getMethod(), responseCode)) {
                inputStream = new ConnectionInputStream(connection);
            }
            // From here on a failure no longer disconnects here; when a body exists, closing its
            // stream does it.
            connectionClosed = true;

            ResponseBody body = null;
            if (inputStream != null) {
                body = new ResponseBody(connection.getContentLength(), inputStream);
            }

            return new HttpResponse(responseCode, connection.getResponseMessage(), headers, body);
        } catch (Throwable e) {
            if (!connectionClosed) {
                connection.disconnect();
            }
            throw e;
        }
    }
}
