/*
 * Holds a push service type and its token, both set once in the constructor and read back through
 * getters; neither has a setter.
 */
package com.cynovio.android.push.api;

import androidx.annotation.NonNull;

/**
 * Push token.
 */
public class PushToken {
    @NonNull
    private String pushType;
    @NonNull
    private String token;

    public PushToken(@NonNull String pushType, @NonNull String token) {
        this.pushType = pushType;
        this.token = token;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
