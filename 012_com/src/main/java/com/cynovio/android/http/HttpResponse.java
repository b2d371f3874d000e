package com.cynovio.android.http;

import androidx.annotation.Nullable;

/**
 * The status and body of an HTTP response.
 */
public interface HttpResponse {

    /**
     * @return the HTTP status code, e.g. 200
     */
    int getCode();

    /**
     * @return the HTTP status message, e.g. "OK"
     */
    @Nullable
    String getMessage();

    /**
     * @return the response body (the error body for a non-2xx status), or null
     */
    @Nullable
    String getBody();

    /**
     * @return true for a 2xx status
     */
    boolean isSuccessful();
}
