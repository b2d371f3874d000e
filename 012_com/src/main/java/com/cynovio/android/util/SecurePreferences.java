package com.cynovio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Private key-value store of the SDK, kept in the app's SharedPreferences file of the given name
 * (MODE_PRIVATE, so only this app can read it).
 */
public class SecurePreferences {

    @NonNull
    private final SharedPreferences preferences;

    public SecurePreferences(@NonNull Context context, @NonNull String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored string, or null when there is none
     */
    @Nullable
    public String getString(@NonNull String key) {
        return getString(key, null);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(@NonNull String key, @Nullable String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(@NonNull String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(@NonNull String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
