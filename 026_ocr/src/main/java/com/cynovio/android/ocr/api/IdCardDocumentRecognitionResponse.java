/*
 * Typed reply for an ID card recognition call: the base class parses the shared header, and the
 * "result" object becomes IdCardDocumentRecognitionData together with the request key taken from
 * the HTTP response header.
 */
package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class IdCardDocumentRecognitionResponse extends BaseResponse<IdCardDocumentRecognitionData> {
    @Nullable
    private final IdCardDocumentRecognitionData data;

    IdCardDocumentRecognitionResponse(@Nullable String requestKey, @NonNull JSONObject json) throws JSONException {
        super(json);
        this.data = parseData(requestKey, json);
    }

    IdCardDocumentRecognitionResponse(@Nullable String requestKey, @NonNull String bodyString) throws JSONException {
        this(requestKey, new JSONObject(bodyString));
    }

    @Nullable
    private IdCardDocumentRecognitionData parseData(@Nullable String requestKey, @NonNull JSONObject json) throws JSONException {
        // No data is built on failure or when the request key is absent, so getData() returns null
        // in both cases instead of throwing.
        if (isSuccessful() == false || requestKey == null) {
            return null;
        }

        return new IdCardDocumentRecognitionData(requestKey, json.getJSONObject(resultKey));
    }

    @Nullable
    @Override
    IdCardDocumentRecognitionData getData() {
        return this.data;
    }
}
