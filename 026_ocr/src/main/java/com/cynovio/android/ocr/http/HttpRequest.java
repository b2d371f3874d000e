/*
 * Holds an HTTP request with its URL, method, optional headers and body, and timeout, assembled
 * through HttpRequestBuilder. The builder gathers values through chained setters, and build()
 * checks that a URL and a method were set before calling the private constructor, so every
 * HttpRequest has a non-null URL and method. get() and post() are shortcuts over setMethodAndBody.
 */
package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 요청에 필요한 필드 값들을 저장하는 클래스
 * <p>
 * {@link HttpRequest#builder}를 통한 빌드로 생성한다.
 * 사용 예)
 * HttpRequest.builder()
 * .setUrl("url")
 * .addHeader("header", "header value")
 * .setMethodAndBody("GET", requestBody)
 * .build();
 *
 * @see HttpRequest#builder()
 */
public class HttpRequest {
    @NonNull
    private final String url;

    @NonNull
    private final String method;

    @Nullable
    private final Map<String, String> headers;

    @Nullable
    private final RequestBody body;

    /**
     * Timeout in milliseconds; UrlConnectionExecutor uses it for both the connect and the read
     * timeout.
     */
    private final int timeout;

    private HttpRequest(@NonNull String url, @NonNull String method, @Nullable Map<String, String> headers,
                        @Nullable RequestBody body, int timeout) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.timeout = timeout;
    }

    public static HttpRequestBuilder builder() {
        return new HttpRequestBuilder();
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    public int getTimeout() {
        return timeout;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        // Returns the builder's own map, not a copy, so changes made through it show up in this
        // request.
        return headers;
    }

    @Nullable
    public RequestBody getBody() {
        return body;
    }

    @NonNull
    @Override
    public String toString() {
        // The body is left out of the string; only the URL, method, headers and timeout appear.
        return "HttpRequest{" +
                "mUrl='" + url + '\'' +
                ", mMethod='" + method + '\'' +
                ", mHeaders=" + headers +
                ", mTimeout=" + timeout +
                '}';
    }

    /**
     * request 클래스 빌더
     */
    public static final class HttpRequestBuilder {
        @Nullable
        private String url;

        @Nullable
        private String method;

        @Nullable
        private Map<String, String> headers;

        @Nullable
        private RequestBody body;

        /**
         * Default timeout of 10000 ms (10 seconds), kept unless setTimeout replaces it.
         */
        int timeout = 10_000;

        @NonNull
        public HttpRequestBuilder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public HttpRequestBuilder addHeader(@NonNull String key, @Nullable String value) {
            // The map is created on the first addHeader call, so a request with no headers keeps a
            // null map; a repeated key overwrites the earlier value.
            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.put(key, value);

            return this;
        }

        @NonNull
        public HttpRequestBuilder setMethodAndBody(@NonNull String method, @Nullable RequestBody body) {
            this.method = method;
            this.body = body;

            return this;
        }

        @NonNull
        public HttpRequestBuilder get() {
            // GET clears any body set earlier, because setMethodAndBody replaces both fields.
            return setMethodAndBody(HttpMethods.GET, null);
        }

        @NonNull
        public HttpRequestBuilder post(RequestBody body) {
            return setMethodAndBody(HttpMethods.POST, body);
        }

        @NonNull
        public HttpRequestBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        @NonNull
        public HttpRequest build() {
            // requireNonNull throws NullPointerException if setUrl or a method setter was never
            // called.
            return new HttpRequest(Objects.requireNonNull(url), Objects.requireNonNull(method), headers, body, timeout);
        }
    }
}
