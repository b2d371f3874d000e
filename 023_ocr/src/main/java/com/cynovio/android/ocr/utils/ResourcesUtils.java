/*
 * Reports whether the context's current configuration is portrait; square or undefined
 * orientations count as not portrait.
 */
package com.cynovio.android.ocr.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

public class ResourcesUtils {

    public static boolean isPortrait(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
