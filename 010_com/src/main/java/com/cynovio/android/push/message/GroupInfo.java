package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The group a notification is bundled in, with the summary's description.
 */
public class GroupInfo {
    @Nullable
    private final String key;
    @Nullable
    private final String description;

    GroupInfo(@NonNull JSONObject json) {
        key = json.optString("key", null);
        description = json.optString("description", null);
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
