/*
 * Parses a logging server reply into its header fields and, on success, a per-item result list.
 * The constructor reads isSuccessful, resultCode and resultMessage from the header object. Only
 * when isSuccessful is true does it walk body.data.resultList into LoggingResult objects. The raw
 * JSONObject is kept so toString can print the reply as received.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전송한 로그 데이터에 대한 response입니다.
 */
public class LogResponse {

    private static final String KEY_IS_SUCCESSFUL = "isSuccessful";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_RESULT_MESSAGE = "resultMessage";

    private static final String KEY_HEADER = "header";
    private static final String KEY_BODY = "body";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESULT_LIST = "resultList";

    private final JSONObject json;
    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    @Nullable
    private List<LoggingResult> resultList;

    /**
     * A missing header key or a value of the wrong type makes the JSONObject getters throw
     * JSONException. The constructor then fails rather than returning a partly filled object.
     */
    LogResponse(@Nullable String responseBody) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);
        this.json = jsonObject;

        JSONObject header = jsonObject.getJSONObject(KEY_HEADER);
        this.successful = header.getBoolean(KEY_IS_SUCCESSFUL);
        this.resultCode = header.getInt(KEY_RESULT_CODE);
        this.resultMessage = header.getString(KEY_RESULT_MESSAGE);

        // When isSuccessful is false the body is not read at all and resultList stays null, so
        // callers of getResultList must handle null.
        if (this.successful) {
            this.resultList = parseResultList(jsonObject);
        }
    }

    @NonNull
    private static List<LoggingResult> parseResultList(@NonNull JSONObject jsonObject) throws JSONException {
        JSONArray resultList = jsonObject
            .getJSONObject(KEY_BODY).getJSONObject(KEY_DATA).getJSONArray(KEY_RESULT_LIST);

        List<LoggingResult> dataResponseList = new ArrayList<>();
        for (int i = 0; i < resultList.length(); i++) {
            JSONObject resultJson = resultList.getJSONObject(i);
            int resultCode = resultJson.getInt(KEY_RESULT_CODE);
            String resultMessage = resultJson.getString(KEY_RESULT_MESSAGE);
            Map<String, Object> extras = new Json(resultJson).toMap();

            dataResponseList.add(new LoggingResult(resultCode, resultMessage, extras));
        }
        return dataResponseList;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Nullable
    public List<LoggingResult> getResultList() {
        return resultList;
    }

    @Override
    public String toString() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return json.toString();
        }
    }

}
