/*
 * Pairs a user id with an optional set of tag ids and renders them as JSON. toJsonObject builds an
 * object holding only the tags, while toString gives a readable dump of both fields.
 */
package com.cynovio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tagids 정보
 */
public class UserTagIds {
    private static final String TAG = "nncih";

    @NonNull
    private final String userId;
    @Nullable
    private final Set<String> tagIds;

    public UserTagIds(@NonNull String userId, @Nullable Set<String> tagIds) {
        this.userId = userId;
        this.tagIds = tagIds;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public Set<String> getTagIds() {
        return tagIds;
    }

    /**
     * Returns null when tagIds is null or the JSON build fails; for tags {"a","b"} it yields
     * {"tagIds":["a","b"]}, in the set's iteration order.
     */
    @Nullable
    public JSONObject toJsonObject() {
        if (tagIds == null) {
            return null;
        }
        try {
            return new JSONObject().put("tagIds", new JSONArray(tagIds));
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to convert json object", e);
            return null;
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Pretty-prints with an indent of 2; if building the JSON fails, it falls back to Object's
        // default string.
        try {
            return new JSONObject().put("userId", userId)
                    .put("tagIds", tagIds).toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
