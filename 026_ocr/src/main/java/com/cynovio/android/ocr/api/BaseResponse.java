/*
 * Parses the common envelope of a server JSON reply: the constructor reads the "header" object
 * into a ResponseHeader holding the success flag, result code and optional message, and keeps the
 * whole JSON. Subclasses call super first, then use isSuccessful() and resultKey to decide whether
 * to parse the "result" object into the typed data that getData() returns.
 */
package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseResponse<T> {
    private static class ResponseHeader {
        private final boolean successful;
        private final int resultCode;

        @Nullable
        private final String resultMessage;

        @NonNull
        private final String successKey = "isSuccessful";

        @NonNull
        private final String resultCodeKey = "resultCode";

        @NonNull
        private final String resultMessageKey = "resultMessage";

        ResponseHeader(@NonNull JSONObject json) throws JSONException {
            this.successful = JsonUtils.getBoolean(json, successKey);
            this.resultCode = JsonUtils.getInt(json, resultCodeKey);
            this.resultMessage = JsonUtils.optString(json, resultMessageKey);
        }

        boolean isSuccessful() {
            return this.successful;
        }

        int getResultCode() {
            return this.resultCode;
        }

        @Nullable
        String getResultMessage() {
            return this.resultMessage;
        }
    }

    @NonNull
    private final ResponseHeader header;

    @NonNull
    private final JSONObject json;

    @NonNull
    private final String headerKey = "header";

    @NonNull
    protected final String resultKey = "result";

    BaseResponse(@NonNull JSONObject json) throws JSONException {
        // A reply without a "header" object makes getJSONObject throw JSONException, so no
        // response is created for it. The header is parsed here, before any subclass constructor
        // body runs, which lets subclasses already call isSuccessful() while building their data.
        this.header = new ResponseHeader(json.getJSONObject(headerKey));
        this.json = json;
    }

    BaseResponse(@NonNull String body) throws JSONException {
        this(new JSONObject(body));
    }

    boolean isSuccessful() {
        return header.isSuccessful();
    }

    int getResultCode() {
        return this.header.getResultCode();
    }

    @Nullable
    String getResultMessage() {
        return this.header.getResultMessage();
    }

    /**
     * Null when the server reported failure or the subclass had nothing to parse, so callers check
     * isSuccessful() first.
     */
    @Nullable
    abstract T getData();

    @NonNull
    public JSONObject getJsonObject() {
        return this.json;
    }
}
