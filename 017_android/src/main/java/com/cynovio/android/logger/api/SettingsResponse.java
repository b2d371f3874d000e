/*
 * Extends the default HTTP response with a JSON-formatted log rendering and with parsing of the
 * body into a SettingsBody.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponse extends DefaultHttpResponse {

    @Override
    public String toString() {
        try {
            String body = getBody();

            // A body that is not valid JSON makes this throw, so the log shows the default
            // rendering instead; a null body is simply left out.
            return new JSONObject()
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", body != null ? new JSONObject(getBody()) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    SettingsBody parseBody() throws JSONException {
        return new SettingsBody(getBody());
    }
}
