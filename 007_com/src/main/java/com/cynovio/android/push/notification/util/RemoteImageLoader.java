package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.push.concurrent.Futures;

import java.util.concurrent.Future;

/**
 * Search and download an image from the given URL.
 */
public class RemoteImageLoader {
    private static final int RETRY_COUNT = 2;

    @NonNull
    private final String source;
    @NonNull
    private BitmapFetcher fetcher;

    /**
     * Constructor
     *
     * @param source Resource URL or resource name.
     */
    public RemoteImageLoader(@NonNull String source) {
        this.source = source;

        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();

        // Only http and https sources are downloaded. Anything else, including a source with no
        // scheme, is looked up as an app resource or asset.
        if ("http".equalsIgnoreCase(scheme) ||
                "https".equalsIgnoreCase(scheme)) {
            // RETRY_COUNT 2 means up to 3 download attempts.
            fetcher = new UrlBitmapFetcher(RETRY_COUNT);
        } else {
            fetcher = new ResourceBitmapFetcher();
        }
    }

    /**
     * Search the image using source and load as a Bitmap.
     * If it is not a Url, then get a resource.
     * <br><br>
     * If fails to download from server, try maximum 3 times.<br>
     * <b>This method does not have a {@code timeout} constraint and must be called from the worker thread.</b>
     *
     * @param context Context
     * @return Future of the loaded bitmap
     */
    @NonNull
    @WorkerThread
    public Future<Bitmap> load(@NonNull Context context) {
        try {
            return fetcher.fetch(context, source);
        } catch (Exception e) {
            // Any failure while starting the fetch yields a completed future holding null, so
            // callers must check the bitmap.
            return Futures.immediate(null);
        }
    }
}
