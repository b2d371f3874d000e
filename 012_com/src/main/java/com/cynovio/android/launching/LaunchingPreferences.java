/*
 * Stores and reads cached launching JSON strings in a SecurePreferences file named by
 * PREFERENCE_NAME, keyed by whatever cache key the caller passes in.
 */
package com.cynovio.android.launching;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.SecurePreferences;

class LaunchingPreferences {
    private static final String PREFERENCE_NAME = "com.pridalio.launching.preference";

    private final SecurePreferences securePreferences;

    LaunchingPreferences(@NonNull Context context) {
        securePreferences = new SecurePreferences(context, PREFERENCE_NAME);
    }

    void putLaunchingInfo(@NonNull String cacheKey, @NonNull String value) {
        securePreferences.putString(cacheKey, value);
    }

    @Nullable
    String getLaunchingInfo(@NonNull String cacheKey) {
        // Returns whatever SecurePreferences gives for the key, which may be null when nothing was
        // stored.
        return securePreferences.getString(cacheKey);
    }
}
