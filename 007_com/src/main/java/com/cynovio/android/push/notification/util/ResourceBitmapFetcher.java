/*
 * Loads a bitmap synchronously, either from an app asset (when the source starts with the asset
 * prefix) or from a drawable resource found by name. The result is wrapped in an already completed
 * Future. Bitmap drawables give their own bitmap, and vector drawables are drawn into a new bitmap
 * at their intrinsic size. Any other drawable type, or an asset read failure, gives null.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * Search for resources within the application given the file name of the resource and load the Bitmap.
 */
public class ResourceBitmapFetcher implements BitmapFetcher {
    private static final String TAG = "nncjd";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    @Nullable
    private Bitmap decodeBitmap(@NonNull Context context, @NonNull String source) {
        if (source.startsWith(ASSET_PREFIX)) {
            String fileName = source.replace(ASSET_PREFIX, "");

            return decodeAsset(context, fileName);
        }

        return decodeResource(context, source);
    }

    @Nullable
    private Bitmap decodeResource(@NonNull Context context, @NonNull String source) {
        // getResourceId keeps only the last path segment and drops the extension, so
        // "icons/logo.png" looks up "logo". An unknown name gives 0, and getDrawable then throws
        // Resources.NotFoundException out of fetch. RemoteImageLoader.load turns that exception
        // into a null result.
        int resourceId = NotificationUtils.getResourceId(context, source, "drawable");
        Bitmap bitmap = null;

        Drawable drawable;
        // The two-argument getDrawable with a null theme exists from API 21. Older versions use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources()
                              .getDrawable(resourceId, null);
        } else {
            drawable = context.getResources()
                              .getDrawable(resourceId);
        }

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && drawable instanceof VectorDrawable) {
            // A VectorDrawable has no backing bitmap, so one is allocated at the drawable's
            // intrinsic pixel size. For example, a vector that is 24dp wide at density 2 gives a
            // 48x48 bitmap.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without bounds the drawable has an empty area and draws nothing onto the canvas.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    @Nullable
    private Bitmap decodeAsset(@NonNull Context context, @NonNull String fileName) {
        Bitmap bitmap = null;
        try {
            AssetManager assets = context.getAssets();
            InputStream istr = assets.open(fileName);
            // decodeStream returns null for data it cannot decode rather than throwing, so null
            // covers that case too.
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create image from assets", e);
        }

        return bitmap;
    }

    @NonNull
    @Override
    @AnyThread
    public Future<Bitmap> fetch(@NonNull Context context, @NonNull String source) {
        // Decoding runs on the calling thread. The returned Future is already complete.
        return Futures.immediate(decodeBitmap(context, source));
    }
}
