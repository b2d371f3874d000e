package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain {@link HttpRequest} made with {@link #newBuilder()}.
 */
public class DefaultHttpRequest implements HttpRequest {

    private static final int DEFAULT_TIMEOUT_MILLIS = 10 * 1000;

    @NonNull
    private final URL url;
    @NonNull
    private final String method;
    private final int connectTimeout;
    private final int readTimeout;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final String body;

    private DefaultHttpRequest(@NonNull Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.headers = new HashMap<>(builder.headers);
        this.body = builder.body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @NonNull
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @NonNull
    @Override
    public String toString() {
        return method + " " + url + ", headers=" + headers + ", body=" + body;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private URL url;
        private String method = "GET";
        private int connectTimeout = DEFAULT_TIMEOUT_MILLIS;
        private int readTimeout = DEFAULT_TIMEOUT_MILLIS;
        private final Map<String, String> headers = new HashMap<>();
        private String body;

        Builder() {
        }

        @NonNull
        public Builder setUrl(@NonNull URL url) {
            this.url = url;
            return this;
        }

        /**
         * @throws MalformedURLException if the string is not a valid URL
         */
        @NonNull
        public Builder setUrl(@NonNull String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        /**
         * Default "GET".
         */
        @NonNull
        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        /**
         * Default 10 s.
         */
        @NonNull
        public Builder setConnectTimeout(int timeoutMillis) {
            this.connectTimeout = timeoutMillis;
            return this;
        }

        /**
         * Default 10 s.
         */
        @NonNull
        public Builder setReadTimeout(int timeoutMillis) {
            this.readTimeout = timeoutMillis;
            return this;
        }

        @NonNull
        public Builder addHeader(@NonNull String name, @NonNull String value) {
            headers.put(name, value);
            return this;
        }

        @NonNull
        public Builder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        /**
         * @throws IllegalArgumentException if no URL or method is set
         */
        @NonNull
        public DefaultHttpRequest build() {
            if (url == null) {
                throw new IllegalArgumentException("URL cannot be null.");
            }
            if (method == null || method.length() == 0) {
                throw new IllegalArgumentException("Method cannot be null or empty.");
            }
            return new DefaultHttpRequest(this);
        }
    }
}
