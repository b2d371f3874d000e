package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The picture of a big-picture notification (a URL, a drawable name or a file:///android_asset/
 * path) and whether it is shown expanded without the large icon.
 */
public class MediaInfo {
    @Nullable
    private final String source;
    private final boolean expandable;

    MediaInfo(@NonNull JSONObject json) {
        source = json.optString("source", null);
        expandable = json.optBoolean("expandable");
    }

    @Nullable
    public String getSource() {
        return source;
    }

    public boolean isExpandable() {
        return expandable;
    }
}
