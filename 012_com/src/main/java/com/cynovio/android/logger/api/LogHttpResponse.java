/*
 * Extends the generic HTTP response with a parser that turns its body into a LogResponse, plus a
 * pretty-printed JSON view used for debug logging.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 응답에 대한 정보를 담고 있는 클래스입니다.
 *
 */
public class LogHttpResponse extends DefaultHttpResponse {

    LogResponse parseBody() throws JSONException {
        // A null body throws JSONException, which HttpLogSender reports as RESULT_DEVELOPER_ERROR.
        if (getBody() != null) {
            return new LogResponse(getBody());
        }
        throw new JSONException("JSON string is null");
    }

    @Override
    public String toString() {
        // If the body is not valid JSON, building the pretty form fails and the superclass string
        // is returned instead.
        try {
            String body = getBody();
            return new JSONObject()
                .putOpt("code", getCode())
                .putOpt("message", getMessage())
                .putOpt("body", body != null ? new JSONObject(getBody()) : null)
                .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

}
