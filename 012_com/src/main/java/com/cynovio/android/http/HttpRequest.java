package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * An HTTP request that {@link HttpClient} can send.
 */
public interface HttpRequest {

    @NonNull
    URL getUrl();

    /**
     * @return the HTTP method, e.g. "GET" or "POST"
     */
    @NonNull
    String getMethod();

    /**
     * @return read timeout in milliseconds
     */
    int getReadTimeout();

    /**
     * @return connect timeout in milliseconds
     */
    int getConnectTimeout();

    @Nullable
    Map<String, String> getHeaders();

    /**
     * @return the body, written as UTF-8, or null for none
     */
    @Nullable
    String getBody();
}
