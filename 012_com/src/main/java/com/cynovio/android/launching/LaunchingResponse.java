/*
 * Makes an HTTP response print as indented JSON holding its code, its message and its parsed body.
 */
package com.cynovio.android.launching;

import com.cynovio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchingResponse extends DefaultHttpResponse {
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject()
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", getBody() != null ? new JSONObject(getBody()) : null);
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the body is not valid JSON, so the parent's default text is used instead.
        return super.toString();
    }
}
