package com.cynovio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushConfiguration;

/**
 * What push keeps across launches: the last configuration (so a provider's token refresh can
 * register before the app initializes push), the device id and the registered token per push type.
 */
public class PushPreferences {
    private static final String NAME = "com.cynovio.push.Preferences";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SERVICE_TYPE = "serviceType";
    private static final String KEY_SERVICE_ZONE = "serviceZone";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_TOKEN_PREFIX = "token.";

    @NonNull
    private final SharedPreferences preferences;

    private PushPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public static PushPreferences getPreferences(@NonNull Context context) {
        return new PushPreferences(context.getApplicationContext());
    }

    public void putConfiguration(@NonNull CynoVioPushConfiguration configuration) {
        preferences.edit()
                .putString(KEY_APP_KEY, configuration.getAppKey())
                .putString(KEY_SERVICE_TYPE, configuration.getServiceType())
                .putString(KEY_SERVICE_ZONE, configuration.getServiceZone().name())
                .putString(KEY_COUNTRY, configuration.getCountry())
                .putString(KEY_LANGUAGE, configuration.getLanguage())
                .apply();
    }

    @Nullable
    public String getAppKey() {
        return preferences.getString(KEY_APP_KEY, null);
    }

    @Nullable
    public String getServiceType() {
        return preferences.getString(KEY_SERVICE_TYPE, null);
    }

    @Nullable
    public ServiceZone getServiceZone() {
        return ServiceZone.toServiceZone(preferences.getString(KEY_SERVICE_ZONE, null), null);
    }

    @Nullable
    public String getCountry() {
        return preferences.getString(KEY_COUNTRY, null);
    }

    @Nullable
    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, null);
    }

    @Nullable
    public String getToken(@NonNull Context context, @NonNull String pushType) {
        return preferences.getString(KEY_TOKEN_PREFIX + pushType, null);
    }

    /**
     * A null token removes the stored one.
     */
    public void putToken(@NonNull Context context, @NonNull String pushType, @Nullable String token) {
        preferences.edit().putString(KEY_TOKEN_PREFIX + pushType, token).apply();
    }

    @Nullable
    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    public void putDeviceId(@NonNull String deviceId) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }
}
