package com.cynovio.android.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Device facts.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * @return Settings.Secure.ANDROID_ID, or null when it cannot be read
     */
    @Nullable
    public static String getAndroidId(@NonNull Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return Build.MODEL, e.g. "Pixel 8"
     */
    @Nullable
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @return "Android"
     */
    @NonNull
    public static String getOsName() {
        return "Android";
    }

    /**
     * @return Build.VERSION.RELEASE, e.g. "15"
     */
    @Nullable
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
