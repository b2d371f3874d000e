package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credit card information recognition response
 */
class CreditCardRecognitionResponse extends BaseResponse<CreditCardDocumentRecognitionData> {
    /**
     * Recognized credit card information
     */
    @Nullable
    private final CreditCardDocumentRecognitionData data;

    /**
     * Class constructor
     *
     * @param jsonObject JSON object containing recognized credit card information
     * @throws JSONException if parsing from JSON to String or JSON to Object fails.
     */
    CreditCardRecognitionResponse(@NonNull JSONObject jsonObject) throws JSONException {
        // The super constructor always runs first, so parseData can call isSuccessful(), which
        // belongs to BaseResponse.
        super(jsonObject);
        data = parseData(jsonObject);
    }

    /**
     * Class constructor
     *
     * @param jsonString JSON String containing recognized credit card information
     * @throws JSONException if parsing from JSON to String or JSON to Object fails.
     */
    CreditCardRecognitionResponse(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Analyze and process the credit card information.
     *
     * @param jsonObject JSON object containing recognized credit card information
     * @return Credit card perception results
     * @throws JSONException if parsing to JSON Object fails.
     */
    @Nullable
    private CreditCardDocumentRecognitionData parseData(@NonNull JSONObject jsonObject) throws JSONException {
        // On failure "result" is not read, so an error body without it still builds, and getData
        // returns null.
        if (!isSuccessful()) {
            return null;
        }

        // For a successful response, "result" is required; its absence throws JSONException from
        // the constructor.
        JSONObject dataObject = jsonObject.getJSONObject("result");
        return new CreditCardDocumentRecognitionData(dataObject);
    }

    @Nullable
    @Override
    CreditCardDocumentRecognitionData getData() {
        return data;
    }
}
