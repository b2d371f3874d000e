package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Loads the image that a source names (a URL, or a drawable or asset of the app).
 */
public interface BitmapFetcher {
    @NonNull
    Future<Bitmap> fetch(@NonNull Context context, @NonNull String source);
}
