/*
 * Wraps a LogFilter's name in a JSONObject under the key "name".
 */
package com.cynovio.android.unity.logger;

import android.support.annotation.NonNull;

import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.unity.core.JsonUtils;

import org.json.JSONObject;

/**
 * The type Log filter extension.
 */
public class LogFilterExtension {

    private LogFilterExtension() {
    }

    @NonNull
    public static JSONObject toJsonObject(LogFilter logFilter) {
        JSONObject result = new JSONObject();
        // The object returned is the one putStringSafe hands back after adding the name.
        return JsonUtils.putStringSafe(result, "name", logFilter.getName());
    }
}
