/*
 * Reads notification defaults from the application's manifest meta-data and turns them into a
 * CynoVioNotificationOptions object plus an optional default channel name. The constructor loads
 * the meta-data Bundle once. Every getter then falls back to a default, null, 0 or the NO_VALUE
 * sentinel when that Bundle is null or the key is absent. buildOptions is the main entry point: it
 * returns null unless hasAnyOption finds at least one recognised key. Otherwise it copies only the
 * values that are present into a builder and leaves the rest to the builder's defaults.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

/**
 * get default options from <application> element of AndroidManifest.xml
 */
class DefaultOptionsReader {
    @NonNull
    private final Context appContext;
    /**
     * Stays null when the package lookup fails or the application has no meta-data, and then every
     * reader below returns its fallback.
     */
    @Nullable
    private Bundle metaData;

    private static final String TAG = "nncjc";
    private static final String KEY_DEFAULT_CHANNEL_NAME =         "com.pridalio.sdk.push.notification.default_channel_name";
    private static final String KEY_DEFAULT_PRIORITY =             "com.pridalio.sdk.push.notification.default_priority";
    private static final String KEY_DEFAULT_SMALL_ICON =           "com.pridalio.sdk.push.notification.default_small_icon";
    private static final String KEY_DEFAULT_BACKGROUND_COLOR =     "com.pridalio.sdk.push.notification.default_background_color";
    private static final String KEY_DEFAULT_LIGHT_COLOR =          "com.pridalio.sdk.push.notification.default_light_color";
    private static final String KEY_DEFAULT_LIGHT_ON_MS =          "com.pridalio.sdk.push.notification.default_light_on_ms";
    private static final String KEY_DEFAULT_LIGHT_OFF_MS =         "com.pridalio.sdk.push.notification.default_light_off_ms";
    private static final String KEY_DEFAULT_VIBRATE_PATTERN =      "com.pridalio.sdk.push.notification.default_vibrate_pattern";
    private static final String KEY_DEFAULT_SOUND =                "com.pridalio.sdk.push.notification.default_sound";
    private static final String KEY_VIBRATION_ENABLED =            "com.pridalio.sdk.push.notification.vibration_enabled";
    private static final String KEY_BADGE_ENABLED =                "com.pridalio.sdk.push.notification.badge_enabled";
    private static final String KEY_FOREGROUND_ENABLED =           "com.pridalio.sdk.push.notification.foreground_enabled";
    /**
     * Sentinel for a key that is not set; Integer.MIN_VALUE keeps real values such as 0 or
     * negative ARGB colors distinguishable from absence.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;

    @NonNull
    public static DefaultOptionsReader of(@NonNull Context context) {
        return new DefaultOptionsReader(context);
    }

    /**
     * Private so instances come only from of; the application context is kept rather than the
     * caller's context.
     */
    private DefaultOptionsReader(@NonNull Context context) {
        appContext = context.getApplicationContext();

        ApplicationInfo info;
        try {
            info = appContext.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (info != null) {
            metaData = info.metaData;
        }
    }

    private int getInt(@NonNull String key, int defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }
        return metaData.getInt(key, defaultValue);
    }

    private boolean getBoolean(@NonNull String key, boolean defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }
        // Lets a flag be written as an integer: a stored 0 gives false and any other integer gives
        // true, e.g. 1 gives true.
        int intValue = getIntOrNone(key);
        if (intValue != NO_VALUE) {
            return (intValue != 0);
        }
        // Reached when the key is absent or not an int; Bundle.getInt returns the fallback on a
        // type mismatch, so a real boolean value is read here.
        return metaData.getBoolean(key, defaultValue);
    }

    @Nullable
    private String getString(@NonNull String key) {
        if (metaData == null) {
            return null;
        }
        return metaData.getString(key, null);
    }

    private int getIntOrNone(@NonNull String key) {
        if (metaData == null) {
            return NO_VALUE;
        }
        return metaData.getInt(key, NO_VALUE);
    }

    private int getIntOrZero(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }
        return getInt(key, 0);
    }

    /**
     * Meta-data holds a raw resource name, not an id; the name is resolved to an id in the "raw"
     * type, and 0 means not set or not found.
     */
    private int getRawResourceId(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }
        String rawResName = metaData.getString(key, null);
        if (TextUtil.isEmpty(rawResName)) {
            return 0;
        }
        return NotificationUtils.getResourceId(appContext, rawResName, "raw");
    }

    @Nullable
    private long[] getVibratePattern(@NonNull String key) {
        if (metaData == null) {
            return null;
        }
        long[] pattern = null;

        // A meta-data entry given as a resource reference arrives as a positive int id, while a
        // literal value arrives as a string, so the id is tried first.
        int resourceId = getInt(key, 0);
        if (resourceId > 0) {
            try {
                // The array resource holds ints, which are widened to the long[] that vibration
                // patterns use.
                int[] patternInts = appContext.getResources().getIntArray(resourceId);
                pattern = toLongArray(patternInts);
            } catch (Resources.NotFoundException e) {
                // A missing resource is logged and the pattern stays null, so no vibration pattern
                // is applied.
                PushLog.e(TAG, "Failed to get array by resourceId", e);
            }
        } else {
            String patternString = getString(key);
            if (!TextUtil.isEmpty(patternString)) {
                // Comma-separated text such as "0, 250, 250" becomes {0, 250, 250}, because each
                // part is trimmed before parsing.
                String[] split = patternString.split(",");
                pattern = parseLongArray(split);
            }
        }

        return pattern;
    }

    @Nullable
    private long[] toLongArray(@Nullable int[] intArray) {
        if (intArray == null || intArray.length == 0) {
            return null;
        }

        long[] longArray = new long[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            longArray[i] = intArray[i];
        }
        return longArray;
    }

    @Nullable
    private long[] parseLongArray(@Nullable String[] stringArray) {
        if (stringArray == null || stringArray.length == 0) {
            return null;
        }

        long[] output = new long[stringArray.length];
        for (int i = 0; i < stringArray.length; i++) {
            // Each part must be a valid long; otherwise Long.valueOf throws NumberFormatException,
            // which is not caught here.
            output[i] = Long.valueOf(stringArray[i].trim());
        }
        return output;
    }

    /**
     * The three light keys count only together, matching buildOptions, which sets lights only when
     * on, off and color are all present; the channel name key does not count as an option.
     */
    boolean hasAnyOption() {
        // return true if any meta-data has been set
        if (metaData == null) {
            return false;
        }
        return (metaData.containsKey(KEY_DEFAULT_PRIORITY) ||
                metaData.containsKey(KEY_DEFAULT_SMALL_ICON) ||
                metaData.containsKey(KEY_DEFAULT_BACKGROUND_COLOR) ||
                metaData.containsKey(KEY_DEFAULT_VIBRATE_PATTERN) ||
                metaData.containsKey(KEY_DEFAULT_SOUND) ||
                (metaData.containsKey(KEY_DEFAULT_LIGHT_ON_MS) &&
                        metaData.containsKey(KEY_DEFAULT_LIGHT_OFF_MS) &&
                        metaData.containsKey(KEY_DEFAULT_LIGHT_COLOR)) ||
                metaData.containsKey(KEY_VIBRATION_ENABLED) ||
                metaData.containsKey(KEY_BADGE_ENABLED) ||
                metaData.containsKey(KEY_FOREGROUND_ENABLED)
        );
    }

    @Nullable
    CynoVioNotificationOptions buildOptions() {

        if (hasAnyOption() == false) {
            return null;
        }

        CynoVioNotificationOptions.Builder builder = new CynoVioNotificationOptions.Builder();

        // NO_VALUE as the fallback lets any stored priority, including 0 or a negative value, be
        // applied.
        int priority = getInt(KEY_DEFAULT_PRIORITY, NO_VALUE);
        if (priority != NO_VALUE) {
            builder.setPriority(priority);
        }

        int smallIcon = getIntOrZero(KEY_DEFAULT_SMALL_ICON);
        // The icon is a drawable resource id, so only positive values are used; 0 means absent.
        if (smallIcon > 0) {
            builder.setSmallIcon(smallIcon);
        }

        int color = getIntOrNone(KEY_DEFAULT_BACKGROUND_COLOR);
        if (color != NO_VALUE) {
            builder.setColor(color);
        }

        int lightOn = getInt(KEY_DEFAULT_LIGHT_ON_MS, -1);
        int lightOff = getInt(KEY_DEFAULT_LIGHT_OFF_MS, -1);
        // Both durations must be zero or more and a light color must be present; e.g. on=500 and
        // off=1000 with no color set no lights.
        if (lightOn > -1 && lightOff > -1) {
            int lightColor = getIntOrNone(KEY_DEFAULT_LIGHT_COLOR);
            if (lightColor != NO_VALUE) {
                builder.setLights(lightColor, lightOn, lightOff);
            }
        }

        int sound = getRawResourceId(KEY_DEFAULT_SOUND);
        if (sound > 0) {
            builder.setSound(appContext, sound);
        }

        long[] vibrationPattern = getVibratePattern(KEY_DEFAULT_VIBRATE_PATTERN);
        if (vibrationPattern != null) {
            builder.setVibratePattern(vibrationPattern);
        }

        // All three flags are always written to the builder; when a key is missing, vibration and
        // badge default to true and foreground defaults to false.
        boolean vibration = getBoolean(KEY_VIBRATION_ENABLED, true);
        builder.enableVibration(vibration);

        boolean badge = getBoolean(KEY_BADGE_ENABLED, true);
        builder.enableBadge(badge);

        boolean foreground = getBoolean(KEY_FOREGROUND_ENABLED, false);
        builder.enableForeground(foreground);

        return builder.build();
    }

    /**
     * Checks only that the key is present; if the value is not a string, getChannelName still
     * returns null.
     */
    boolean hasChannelName() {
        if (metaData == null) {
            return false;
        }
        return metaData.containsKey(KEY_DEFAULT_CHANNEL_NAME);
    }

    @Nullable
    String getChannelName() {
        return getString(KEY_DEFAULT_CHANNEL_NAME);
    }
}
