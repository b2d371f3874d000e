package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Plain {@link HttpResponse}. {@link HttpClient} creates it, or a subclass, through the no-argument
 * constructor and fills in code, message and body.
 */
public class DefaultHttpResponse implements HttpResponse {

    private int code;
    @Nullable
    private String message;
    @Nullable
    private String body;

    public DefaultHttpResponse() {
    }

    @Override
    public int getCode() {
        return code;
    }

    @Nullable
    @Override
    public String getMessage() {
        return message;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Override
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    void setCode(int code) {
        this.code = code;
    }

    void setMessage(@Nullable String message) {
        this.message = message;
    }

    void setBody(@Nullable String body) {
        this.body = body;
    }

    @NonNull
    @Override
    public String toString() {
        return "code=" + code + ", message=" + message + ", body=" + body;
    }
}
