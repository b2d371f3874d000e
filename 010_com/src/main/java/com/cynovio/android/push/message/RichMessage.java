package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rich parts of a message: action buttons, the group, the large icon and the media picture.
 */
public class RichMessage {
    @Nullable
    private final List<ButtonInfo> buttons;
    @Nullable
    private final GroupInfo group;
    @Nullable
    private final LargeIconInfo largeIcon;
    @Nullable
    private final MediaInfo media;

    private RichMessage(@Nullable List<ButtonInfo> buttons, @Nullable GroupInfo group,
                        @Nullable LargeIconInfo largeIcon, @Nullable MediaInfo media) {
        this.buttons = buttons;
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
    }

    /**
     * Null for no JSON, as {@link StyleInfo#from} does.
     */
    @Nullable
    static RichMessage from(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        List<ButtonInfo> buttons = null;
        JSONArray buttonsJson = json.optJSONArray("buttons");
        if (buttonsJson != null) {
            buttons = new ArrayList<>();
            for (int i = 0; i < buttonsJson.length(); i++) {
                JSONObject button = buttonsJson.optJSONObject(i);
                if (button != null) {
                    buttons.add(new ButtonInfo(button));
                }
            }
        }
        JSONObject group = json.optJSONObject("group");
        JSONObject largeIcon = json.optJSONObject("largeIcon");
        JSONObject media = json.optJSONObject("media");
        return new RichMessage(buttons,
                group != null ? new GroupInfo(group) : null,
                largeIcon != null ? new LargeIconInfo(largeIcon) : null,
                media != null ? new MediaInfo(media) : null);
    }

    @Nullable
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    @Nullable
    public MediaInfo getMedia() {
        return media;
    }
}
