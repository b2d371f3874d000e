/*
 * Creates the HttpRequest objects that PushApi passes to execute. The four verb helpers all
 * delegate to build, which adds the same JSON Content-Type and charset headers to every request. A
 * MalformedURLException from the builder becomes PushApiException code -6, which is separate from
 * -5 for body errors and -4 for unsuccessful responses.
 */
package com.cynovio.android.push.api.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.push.api.PushApiException;

import java.net.MalformedURLException;

/**
 * Push 요청을 하기 위한 GET, POST, PUT, DELETE 메소드의 요청 생성을 담당하는 Class
 */
class PushRequests {

    @NonNull
    static HttpRequest get(@NonNull String url) throws PushApiException {
        return PushRequests.build(url, "GET", null);
    }

    @NonNull
    static HttpRequest post(@NonNull String url, @NonNull String body) throws PushApiException {
        return PushRequests.build(url, "POST", body);
    }

    @NonNull
    static HttpRequest put(@NonNull String url, @NonNull String body) throws PushApiException {
        return PushRequests.build(url, "PUT", body);
    }

    @NonNull
    static HttpRequest delete(@NonNull String url) throws PushApiException {
        return PushRequests.build(url, "DELETE", null);
    }

    @NonNull
    private static HttpRequest build(@NonNull String url, @NonNull String method, @Nullable String body)
            throws PushApiException {
        try {
            DefaultHttpRequest.Builder builder = DefaultHttpRequest.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("charset", "UTF-8")
                    .setMethod(method)
                    .setUrl(url);
            // GET and DELETE pass a null body, so setBody is only called for POST and PUT.
            if (body != null) {
                builder.setBody(body);
            }

            return builder.build();
        } catch (MalformedURLException e) {
            throw new PushApiException(-6, "Failed to create HttpRequest", e);
        }
    }
}
