/*
 * Represents the outcome of a Galaxy Store billing call as an integer code plus a description.
 * Code 0 is the only success value, and every other code, including CODE_OTHER, counts as failure.
 * Predicates compare the code, and toJson feeds toJsonString, toPrettyJsonString and toString,
 * which fall back to null when JSON building fails. createInstanceFailure provides a ready result
 * with CODE_FAIL.
 */
package com.cynovio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 갤럭시 스토어 In-App Billing 수행 후 결과값. {@link GalaxyStoreResult#CODE_SUCCESS} 이면 정상 처리 된 것을 의미한다.
 *
 */
public class GalaxyStoreResult {
    public static final int CODE_FAIL = -1;
    public static final int CODE_SUCCESS = 0;

    public static final int CODE_OTHER = 1;

    public static final int CODE_ERROR_1000 = -1000;
    public static final int CODE_ERROR_1001 = -1001;
    public static final int CODE_ERROR_1002 = -1002;
    public static final int CODE_ERROR_1003 = -1003;
    public static final int CODE_ERROR_1004 = -1004;
    public static final int CODE_ERROR_1005 = -1005;
    public static final int CODE_ERROR_1006 = -1006;
    public static final int CODE_ERROR_1007 = -1007;
    public static final int CODE_ERROR_1008 = -1008;
    public static final int CODE_ERROR_1009 = -1009;
    public static final int CODE_ERROR_1010 = -1010;
    public static final int CODE_ERROR_1011 = -1011;
    public static final int CODE_ERROR_1012 = -1012;
    public static final int CODE_ERROR_1013 = -1013;
    public static final int CODE_ERROR_1014 = -1014;
    public static final int CODE_ERROR_UNKNOWN = -9999;

    // 처리 결과 코드
    private final int code;
    // 그 밖의 코드 설명
    private final String description;

    public GalaxyStoreResult(int code, @NonNull String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Builds a fresh result on each call with code -1 and a fixed description, so isFailure is
     * true and isCode(CODE_FAIL) matches.
     */
    public static GalaxyStoreResult createInstanceFailure() {
        return new GalaxyStoreResult(CODE_FAIL, "갤럭시 스토어 인스턴스 생성 실패");
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    /**
     * 처리가 {@link GalaxyStoreResult#CODE_SUCCESS} 인지 확인한다.
     *
     */
    public boolean isSuccess() {
        // Only an exact match on 0 counts; a result with CODE_OTHER (1) or CODE_ERROR_1001 (-1001)
        // is a failure.
        return code == CODE_SUCCESS;
    }

    /**
     * 처리가 {@link GalaxyStoreResult#CODE_SUCCESS} 가 아닌지 확인한다.
     *
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 인자로 들어온 코드값과 일치하는지 확인한다.
     *
     */
    public boolean isCode(int code) {
        return this.code == code;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt skips null values, so a null description would leave out its key instead of
        // failing; the int code is always written.
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("description", description);
    }

    @Nullable
    public String toJsonString() {
        // Any JSONException is printed and swallowed, so callers must handle a null return.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            // Indents by two spaces, so the output spans several lines with one key per line.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Relies on toPrettyJsonString, so if JSON building fails the text reads
        // "GalaxyStoreResult: null" instead of throwing.
        return "GalaxyStoreResult: " + toPrettyJsonString();
    }
}
