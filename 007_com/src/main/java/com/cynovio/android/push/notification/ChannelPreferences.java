/*
 * Stores a default notification channel id, channel name and default notification options in one
 * private SharedPreferences file. One process-wide instance is created lazily and shared. The id
 * and name are stored as plain strings. The options are written as JSON text and parsed back into
 * an options object when read; a failure in either direction is logged and treated as no value.
 * Writes use apply(), so later reads in the same process see them at once while the disk write
 * finishes in the background.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

class ChannelPreferences {
    private static final String TAG = "NotificationPreferences";

    private static final String PREFERENCES_NAME = "com.pridalio.Notification.Preferences";

    private static final String KEY_DEFAULT_CHANNEL_ID = "default-channel-id";

    private static final String KEY_DEFAULT_CHANNEL_NAME = "default-channel-name";

    private static final String KEY_DEFAULT_OPTIONS = "default-options";

    private static ChannelPreferences sInstance;

    @NonNull
    private SharedPreferences preferences;

    /**
     * Synchronized so two threads calling this for the first time cannot build two instances. Only
     * the first caller's context is used to open the file; contexts passed on later calls are
     * ignored.
     */
    static synchronized ChannelPreferences getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new ChannelPreferences(context);
        }

        return sInstance;
    }

    private ChannelPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    String getDefaultChannelId() {
        return preferences.getString(KEY_DEFAULT_CHANNEL_ID, null);
    }

    void setDefaultChannelId(@Nullable String channelId) {
        SharedPreferences.Editor editor = preferences.edit();
        // Passing null to putString removes the key, so after setDefaultChannelId(null) the getter
        // returns null again.
        editor.putString(KEY_DEFAULT_CHANNEL_ID, channelId);
        editor.apply();
    }

    @Nullable
    String getDefaultChannelName() {
        return preferences.getString(KEY_DEFAULT_CHANNEL_NAME, null);
    }

    void setDefaultChannelName(@Nullable String channelName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DEFAULT_CHANNEL_NAME, channelName);
        editor.apply();
    }

    @Nullable
    CynoVioNotificationOptions getDefaultOptions() {
        // A null string means nothing was ever stored or it was cleared, which is different from
        // stored text that fails to parse below.
        final String optionsString = preferences.getString(KEY_DEFAULT_OPTIONS, null);
        if (optionsString == null) {
            return null;
        }

        try {
            // If the stored text is not valid JSON, the error is logged and the method falls
            // through to return null instead of throwing.
            return new CynoVioNotificationOptions(new JSONObject(optionsString));
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to get default notification options", e);
        }

        return null;
    }

    void setDefaultOptions(@Nullable CynoVioNotificationOptions options) {
        SharedPreferences.Editor editor = preferences.edit();
        if (options != null) {
            try {
                // If serialization throws, nothing is put. apply() still runs on an empty edit, so
                // the previously stored options stay as they were.
                editor.putString(KEY_DEFAULT_OPTIONS, options.toJSONObject().toString());
            } catch (JSONException e) {
                PushLog.e(TAG, "Failed to set default notification options", e);
            }
        } else {
            // A null argument clears the stored options, so getDefaultOptions then returns null.
            editor.remove(KEY_DEFAULT_OPTIONS);
        }

        editor.apply();
    }
}
