/*
 * Saves, for each SDK function name, the app version code and version name last seen for it in a
 * SecurePreferences file. Keys are a fixed prefix plus the function name, so each function keeps
 * its own pair. SdkUsageAudit creates a new instance on each check, reads the saved pair, compares
 * it, then writes the current one.
 */
package com.cynovio.android.audit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.SecurePreferences;

class VersionStore {

    /**
     * Example: function "init" uses the keys "app.version.code.init" and "app.version.name.init".
     */
    private static final String CODE_KEY_PREFIX = "app.version.code.";
    private static final String NAME_KEY_PREFIX = "app.version.name.";
    private static final String PREFERENCES_NAME = "com.pridalio.Audit.Preferences";

    @NonNull
    private final SecurePreferences preferences;

    VersionStore(@NonNull Context context) {
        preferences = new SecurePreferences(context, PREFERENCES_NAME);
    }

    @NonNull
    private String codeKey(@NonNull String functionName) {
        return CODE_KEY_PREFIX + functionName;
    }

    @NonNull
    private String nameKey(@NonNull String functionName) {
        return NAME_KEY_PREFIX + functionName;
    }

    void saveVersionCode(@NonNull String functionName, int versionCode) {
        String key = codeKey(functionName);
        preferences.putInt(key, versionCode);
    }

    void saveVersionName(@NonNull String functionName, @NonNull String versionName) {
        String key = nameKey(functionName);
        preferences.putString(key, versionName);
    }

    int getVersionCode(@NonNull String functionName) {
        String key = codeKey(functionName);
        // Returns 0 when no code has been saved for the function.
        return preferences.getInt(key, 0);
    }

    @Nullable
    String getVersionName(@NonNull String functionName) {
        String key = nameKey(functionName);
        // May be null when no name has been saved; SdkUsageAudit then treats the version as
        // changed.
        return preferences.getString(key);
    }
}
