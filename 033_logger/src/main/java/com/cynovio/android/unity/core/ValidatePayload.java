package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public final class ValidatePayload {

    private ValidatePayload() {
    }

    /**
     * @return true when the payload has every one of the names (a value may still be empty)
     */
    public static boolean hasParameters(@NonNull JSONObject payload, @NonNull String[] names) {
        for (String name : names) {
            if (!payload.has(name)) {
                return false;
            }
        }
        return true;
    }
}
