/*
 * Shared helpers for push server calls: execute runs an HTTP request, parseJsonBody turns the body
 * into JSON, and checkHeader rejects responses whose header reports failure. Each step turns its
 * own failure into a PushApiException with a PushApiResultCode, so callers handle one exception
 * type.
 */
package com.cynovio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePushApi {

    /**
     * Renders a response for messages; e.g. code 500, message "Server Error" and a null body give
     * "(500) Server Error\n(empty)".
     */
    @NonNull
    protected static String formatResponse(@NonNull HttpResponse response) {
        String body = response.getBody();
        if (body == null) {
            body = "(empty)";
        }

        return String.format(Locale.getDefault(),
                "(%d) %s\n"
                        + "%s",
                response.getCode(), response.getMessage(),
                body
        );
    }

    @NonNull
    public static JSONObject parseJsonBody(@Nullable String body) throws PushApiException {
        // A null body is INVALID_RESPONSE, while text that is not a JSON object is JSON_ERROR, so
        // the two cases stay distinguishable.
        if (body == null) {
            throw new PushApiException(PushApiResultCode.INVALID_RESPONSE, "Response body is empty");
        }

        try {
            return new JSONObject(body);
        } catch (JSONException exception) {
            throw new PushApiException(PushApiResultCode.JSON_ERROR, "Failed to parse JSON from response body", exception);
        }
    }

    @NonNull
    protected HttpResponse execute(@NonNull HttpRequest request) throws PushApiException {
        try {
            return HttpClient.execute(request);
        } catch (IOException exception) {
            throw new PushApiException(PushApiResultCode.NETWORK_ERROR, "Failed to execute HTTP request", exception);
        }
    }

    /**
     * Requires a "header" object with boolean "isSuccessful" and int "resultCode"; a missing or
     * mistyped field becomes JSON_ERROR.
     */
    protected void checkHeader(@NonNull JSONObject body) throws PushApiException {
        try {
            JSONObject header = body.getJSONObject("header");

            boolean isSuccessful = header.getBoolean("isSuccessful");
            int resultCode = header.getInt("resultCode");

            // Both conditions are checked, so isSuccessful true with resultCode 40401 still throws
            // with code 40401 and the server message; this PushApiException is not caught by the
            // JSONException handler below.
            if (!isSuccessful || resultCode != PushApiResultCode.OK) {
                String resultMessage = header.optString("resultMessage", "(no message)");
                throw new PushApiException(resultCode, resultMessage);
            }

        } catch (JSONException exception) {
            throw new PushApiException(PushApiResultCode.JSON_ERROR, "Failed to parse JSON header", exception);
        }
    }
}
