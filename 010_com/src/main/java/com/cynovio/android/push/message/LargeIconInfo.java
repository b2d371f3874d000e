package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The large icon: a URL, a drawable name or a file:///android_asset/ path.
 */
public class LargeIconInfo {
    @Nullable
    private final String source;

    LargeIconInfo(@NonNull JSONObject json) {
        source = json.optString("source", null);
    }

    @Nullable
    public String getSource() {
        return source;
    }
}
