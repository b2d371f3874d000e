package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * An action button: its type (REPLY, OPEN_URL, OPEN_APP, DISMISS), its name, the reply hint and
 * the link it opens.
 */
public class ButtonInfo {
    @Nullable
    private final String buttonType;
    @Nullable
    private final String name;
    @Nullable
    private final String hint;
    @Nullable
    private final String link;

    ButtonInfo(@NonNull JSONObject json) {
        buttonType = json.optString("buttonType", null);
        name = json.optString("name", null);
        hint = json.optString("hint", null);
        link = json.optString("link", null);
    }

    @Nullable
    public String getButtonType() {
        return buttonType;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getHint() {
        return hint;
    }

    @Nullable
    public String getLink() {
        return link;
    }
}
