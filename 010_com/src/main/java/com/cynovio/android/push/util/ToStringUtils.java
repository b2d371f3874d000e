/*
 * Formats HTTP error responses and JSON values as readable strings for logs, falling back to plain
 * text when JSON handling fails.
 */
package com.cynovio.android.push.util;

import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ToStringUtils {

    private ToStringUtils() {
    }

    public static String httpErrorMessage(HttpResponse response) {
        String body = response.getBody();
        if (body == null) {
            body = "(empty)";
        }
        // The layout is the status code in parentheses, the message, then the body on a new line,
        // for example "(404) <message>\n(empty)" when the body is null.
        return String
            .format(Locale.getDefault(), "(%d) %s\n%s", response.getCode(), response.getMessage(), body);
    }

    public static String toString(@Nullable JSONObject jsonObject) {
        try {
            // Indents two spaces per nesting level; a null object yields the JSON null literal as
            // text.
            return jsonObject == null ? JSONObject.NULL.toString() : jsonObject.toString(2);
        } catch (JSONException e) {
            return String.valueOf(jsonObject);
        }
    }

    public static Object nestedToString(@Nullable Object src) {
        if (src == null) {
            return JSONObject.NULL.toString();
        }

        try {
            // Returns a JSONObject when the text parses, so callers get structured output, and
            // otherwise the raw text.
            return new JSONObject(src.toString());
        } catch (JSONException e) {
            return src.toString();
        }
    }
}
