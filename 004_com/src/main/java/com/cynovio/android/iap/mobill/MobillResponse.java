/*
 * Parses a server reply into a JSON object that must contain a header object and may carry a
 * traceError nested under result. getCode and isSuccessful read the header, the trace-error
 * accessors read the nested object, and toString returns the raw text unchanged. The response
 * classes in this package only call this constructor.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobillResponse represents a response of the server.
 */
class MobillResponse {
    private static final String RESULT = "result";
    private static final String TRACE_ERROR = "traceError";
    private static final String HEADER = "header";
    private static final String RESULT_CODE = "resultCode";
    private static final String RESULT_MESSAGE = "resultMessage";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String IS_SUCCESSFUL = "isSuccessful";

    @NonNull
    private final String responseString;
    @NonNull
    private final JSONObject json;
    @NonNull
    private final JSONObject header;

    @Nullable
    private JSONObject traceError;

    /**
     * Creates MobillResponse.
     *
     * @param responseString Response string.
     * @throws JSONException JSON formatting error.
     */
    MobillResponse(@NonNull String responseString) throws JSONException {
        this.responseString = responseString;
        JSONObject json;
        // Invalid JSON throws here. The getJSONObject call on the next line throws if header is
        // missing or is not an object, so every response must carry a header.
        this.json = json = new JSONObject(responseString);
        this.header = json.getJSONObject(HEADER);

        // Both result and traceError are optional, and traceError stays null when either one is
        // missing.
        JSONObject result = json.optJSONObject(RESULT);
        if (result != null) {
            traceError = result.optJSONObject(TRACE_ERROR);
        }
    }

    /**
     * Returns the response code.
     */
    int getCode() {
        // A missing or null resultCode reads as 9, so a header without a code is never successful.
        return header.isNull(RESULT_CODE) ? 9 : header.optInt(RESULT_CODE, 9);
    }

    /**
     * Returns the response message.
     */
    @Nullable
    String getMessage() {
        return header.isNull(RESULT_MESSAGE) ? null : header.optString(RESULT_MESSAGE, null);
    }

    boolean hasTraceError() {
        return traceError != null;
    }

    /**
     * Returns 0 when there is no trace error and -1 when one exists without a usable code, so
     * callers check hasTraceError first.
     */
    int getTraceErrorCode() {
        if (traceError != null) {
            return traceError.isNull(CODE) ? -1 : traceError.optInt(CODE, -1);
        }
        return 0;
    }

    @Nullable
    String getTraceErrorMessage() {
        if (traceError != null) {
            return traceError.isNull(MESSAGE) ? null : traceError.optString(MESSAGE, null);
        }
        return null;
    }

    boolean isSuccessful() {
        // Both conditions must hold. For example, resultCode 0 with isSuccessful absent gives
        // false, because optBoolean defaults to false.
        return getCode() == 0 && header.optBoolean(IS_SUCCESSFUL);
    }

    boolean isFailure() {
        return !isSuccessful();
    }

    @NonNull
    public JSONObject getJSONObject() {
        return json;
    }

    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            // On JSONException the stack trace is printed and null is returned.
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return responseString;
    }
}
