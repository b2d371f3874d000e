package com.cynovio.android.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Facts about the host app, read from its package.
 */
public final class ApplicationInfo {

    private ApplicationInfo() {
    }

    @NonNull
    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * @return the app's label, or null when it cannot be read
     */
    @Nullable
    public static String getLabel(@NonNull Context context) {
        android.content.pm.ApplicationInfo info = context.getApplicationInfo();
        if (info == null) {
            return null;
        }
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : null;
    }

    /**
     * @return versionName of the app's package, or null when there is none
     */
    @Nullable
    public static String getVersionName(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * @return versionCode of the app's package, or 0 when it cannot be read
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return (int) packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    @Nullable
    private static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
