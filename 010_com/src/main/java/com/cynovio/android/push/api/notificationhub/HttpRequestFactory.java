/*
 * Builds the HttpRequest objects that NotificationHubApi sends. The four verb methods only pick
 * the method name and whether a body is attached. build then gives every request the same JSON
 * content-type, charset, app-key and always-200 headers before setting the method and URL.
 */
package com.cynovio.android.push.api.notificationhub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.push.api.PushApiException;

import java.net.MalformedURLException;

class HttpRequestFactory {

    private static final String ALWAYS_200_OK_HEADER = "X-NC-ALWAYS-200-OK";

    @NonNull
    static HttpRequest get(@NonNull String url,
                           @NonNull String appKey) throws PushApiException {
        // GET and DELETE pass a null body, so build skips setBody and the request carries headers
        // only.
        return build(url, "GET", appKey, null);
    }

    @NonNull
    static HttpRequest post(@NonNull String url,
                            @NonNull String appKey,
                            @NonNull String body) throws PushApiException {
        // POST and PUT always pass a body, which is the JSON string produced by RequestBodies.
        return build(url, "POST", appKey, body);
    }

    @NonNull
    static HttpRequest put(@NonNull String url,
                           @NonNull String appKey,
                           @NonNull String body) throws PushApiException {
        return build(url, "PUT", appKey, body);
    }

    @NonNull
    static HttpRequest delete(@NonNull String url,
                              @NonNull String appKey) throws PushApiException {
        return build(url, "DELETE", appKey, null);
    }

    @NonNull
    private static HttpRequest build(@NonNull String url,
                                     @NonNull String method,
                                     @NonNull String appKey,
                                     @Nullable String body) throws PushApiException {
        try {
            // The header set does not depend on the method, so every call NotificationHubApi makes
            // carries the caller's app key and the always-200 flag set to true.
            DefaultHttpRequest.Builder builder = DefaultHttpRequest.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("charset", "UTF-8")
                    .addHeader("X-NC-APP-KEY", appKey)
                    .addHeader(ALWAYS_200_OK_HEADER, "true")
                    .setMethod(method)
                    .setUrl(url);

            // The null check is what separates bodiless GET and DELETE requests from POST and PUT.
            if (body != null) {
                builder.setBody(body);
            }

            return builder.build();
        } catch (MalformedURLException e) {
            // A MalformedURLException from the builder chain or from build() becomes
            // PushApiException code -6. That keeps it apart from the -4 and -5 codes used by
            // NotificationHubApi and RequestBodies.
            throw new PushApiException(-6, "Failed to create HttpRequest", e);
        }
    }
}
