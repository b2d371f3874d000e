package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그를 전송한 결과에 대한 정보 클래스입니다.
 *
 * 성공 여부, 결과 코드, 결과 메시지 등을 포함합니다.
 */
public class LoggingResult {

    /**
     * 로그 전송에 성공 결과 코드
     */
    public static final int RESULT_OK = 0;

    /**
     * 알수 없는 에러 결과 코드
     */
    public static final int RESULT_FAILURE = 1;

    /**
     * 네트워크 연결 오류 결과 코드
     */
    public static final int RESULT_NETWORK_CONNECTION_ERROR = 2;

    /**
     * 네트워크 전송 오류 결과 코드
     */
    public static final int RESULT_NETWORK_TRANSMISSION_ERROR = 3;

    /**
     * 네트워크 응답 오류 결과 코드
     */
    public static final int RESULT_NETWORK_RESPONSE_ERROR = 4;

    /**
     * 개발자에 의한 오류
     *
     * 이 오류가 발생할경우 다른 에러 코드들처럼 상태에 따른 해결 방법이 있는것이 아닌,
     * 비정상적은 코드 구현으로 야기된 경우이므로 개발자에 의해 수정되어야 합니다.
     */
    public static final int RESULT_DEVELOPER_ERROR = 9;

    /**
     * Holds any int, not only the RESULT_ constants. Per-entry results from a response keep the
     * server's resultCode as received.
     */
    private final int code;
    @Nullable
    private final String message;
    @Nullable
    private final Map<String, Object> extras;

    LoggingResult(int code, @Nullable String message) {
        this(code, message, null);
    }

    LoggingResult(int code, @Nullable String message, @Nullable Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    /**
     * 로그 전송에 성공했는지 여부를 반환한다.
     *
     * @return 성공 여부
     */
    public boolean isSuccess() {
        // Success means exactly RESULT_OK (0). Every other code counts as failure, including
        // server codes outside these constants.
        return code == RESULT_OK;
    }

    /**
     * 로그 전송에 실패했는지 여부를 반환한다.
     *
     * @return 실패 여부
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 로그 전송 후 받은 결과 코드를 반환한다.
     *
     * @return 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 로그 전송 후 받은 결과 메시지를 반환한다.
     *
     * @return 결과 메시지
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Returns null when extras is null, the key is missing, or the value is not a String. Other
     * value types are never converted.
     */
    @Nullable
    public String getStringExtra(@NonNull String key) {
        if (extras == null) {
            return null;
        }
        Object value = extras.get(key);
        if (value instanceof String) {
            return (String)value;
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // putOpt leaves out a null message or null extras. If building the JSON fails, this falls
        // back to Object.toString().
        try {
            return new JSONObject()
                .put("code", code)
                .putOpt("message", message)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

}
