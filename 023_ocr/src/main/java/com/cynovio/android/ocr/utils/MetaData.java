/*
 * Reads string entries from the meta-data declared for the running application's package, looking
 * up ApplicationInfo once at construction and serving every later lookup from that Bundle.
 */
package com.cynovio.android.ocr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MetaData {

    @NonNull
    public static MetaData from(@NonNull Context context) throws PackageManager.NameNotFoundException {
        return new MetaData(context);
    }

    @Nullable
    private final Bundle bundle;

    private MetaData(@NonNull Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        // metaData is null when the application declares no meta-data, so both getters check for
        // it.
        bundle = applicationInfo.metaData;
    }

    @Nullable
    public String getString(@NonNull String key) {
        if (bundle == null) {
            return null;
        }

        return bundle.getString(key);
    }

    @NonNull
    public String getString(
            @NonNull String key,
            @NonNull String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }

        // The default is also returned when the key is absent.
        return bundle.getString(key, defaultValue);
    }
}
