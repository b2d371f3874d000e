package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bitmap management utility
 */
public class BitmapUtils {
    /**
     * Icon size in dp
     */
    private static final int SCALED_ICON_SIZE_IN_DIP = 64;

    /**
     * Generate bitmap to scale the icon.
     *
     * @param context Context
     * @param bitmap Source bitmap
     * @return Scaled bitmap
     */
    @Nullable
    public static Bitmap scaleToIconSize(@NonNull Context context, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        float density = context.getResources().getDisplayMetrics().density;
        // Converts 64 dp to pixels, truncating: density 3.0 gives 192 px and 2.625 gives 168 px.
        // The result is square whatever the source's aspect ratio.
        int size = (int) (SCALED_ICON_SIZE_IN_DIP * density);

        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    private BitmapUtils() {
    }
}
