package com.cynovio.android.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchingResult {
    /**
     * 미등록 프로젝트 오류 코드입니다.
     */
    public static final int UNREGISTERED_PROJECT_CODE = 9001;

    /**
     * 응답을 나타냅니다.
     */
    private final JSONObject json;

    /**
     * 성공 여부입니다.
     */
    private boolean successful;

    /**
     * 결과 코드입니다.
     */
    private int resultCode;

    /**
     * 결과 메시지입니다.
     */
    private String resultMessage;

    /**
     * Launching API 응답결과를 매핑합니다.
     *
     * @param json 응답 {@code JSON}
     * @throws JSONException JSON 관련 예외
     */
    LaunchingResult(@NonNull JSONObject json) throws JSONException {
        // "header" is required, and JSONException is thrown without it. Missing fields inside it
        // default to false, -1 and "".
        JSONObject header = json.getJSONObject("header");

        successful = header.optBoolean("isSuccessful", false);
        resultCode = header.optInt("resultCode", -1);
        resultMessage = header.optString("resultMessage", "");
        this.json = json;
    }

    /**
     * JSON 문자열로 Launching API 응답결과를 매핑합니다.
     *
     * @param body 응답 결과
     * @throws JSONException JSON 관련 예외
     */
    LaunchingResult(@NonNull String body) throws JSONException {
        this(new JSONObject(body));
    }

    /**
     * 응답의 성공 여부를 제공합니다.
     * 성공 플래그가 true 이고 결과 코드가 0 인 경우에만 성공입니다.
     *
     * @return 성공 여부
     */
    boolean isSuccessful() {
        // Both the flag and result code 0 are required. A true flag with any other code counts as
        // failure.
        return this.successful && resultCode == 0;
    }

    /**
     * Launching 서버 응답의 코드를 제공합니다.
     *
     * @return 성공 여부에 상관없이 응답 코드
     */
    int getResultCode() {
        return resultCode;
    }

    /**
     * Launching 서버 응답 메시지를 제공합니다.
     *
     * @return 성공 여부에 상관없이 응답 메시지
     */
    @NonNull
    String getResultMessage() {
        return resultMessage;
    }

    /**
     * 프로젝트 Launching 정보를 제공합니다.
     *
     * @return Launching 정보 반환
     * @throws JSONException JSON 사용 시, 발생하는 예외
     */
    @Nullable
    LaunchingSettings getLaunchingSettings() throws JSONException {
        // Returns null when "launching" is absent, even if the result was successful.
        JSONObject launchingJson = json.optJSONObject("launching");
        if (launchingJson == null) {
            return null;
        }

        return new LaunchingSettings(launchingJson);
    }
}
