package com.cynovio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable holder for the token, push type and optional user id that PushTokenApi.doQuery passes
 * to the client to look up token details; toString renders them as indented JSON for error logs.
 */
public class TokenQueryRequest {
    @NonNull
    private final String token;
    @NonNull
    private final String pushType;
    @Nullable
    private final String userId;

    public TokenQueryRequest(@NonNull String token, @NonNull String pushType,
                             @Nullable String userId) {
        this.token = token;
        this.pushType = pushType;
        this.userId = userId;
    }

    public @NonNull String getToken() {
        return token;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    @Override
    public String toString() {
        // org.json removes a key whose value is put as null, so a null userId is simply absent
        // from the logged JSON.
        try {
            return new JSONObject()
                    .put("token", token)
                    .put("pushType", pushType)
                    .put("userId", userId)
                    .toString(2);
        } catch (JSONException exception) {
            return super.toString();
        }
    }
}
