/*
 * Downloads and decodes an image from a URL as a task on the shared DefaultExecutor, and returns
 * its Future. A failed attempt is followed by a half-second pause and another try, up to
 * retryCount extra attempts. If every attempt fails, the Future yields null.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.DefaultExecutor;
import com.cynovio.android.push.util.CloseableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Search for the original resource in the given Url and load it as a Bitmap.
 */
public class UrlBitmapFetcher implements BitmapFetcher {
    private static final String TAG = "nncje";

    /**
     * The number of attempts after the first one. A value of 0 means a single download attempt.
     */
    private final int retryCount;

    /**
     * Constructor
     */
    public UrlBitmapFetcher() {
        retryCount = 0;
    }

    /**
     * Constructor
     *
     * @param retryCount Number of retries
     */
    public UrlBitmapFetcher(int retryCount) {
        this.retryCount = retryCount;
    }

    @WorkerThread
    @Nullable
    private Bitmap downloadBitmap(URL url) {
        Bitmap bitmap = null;
        InputStream istr = null;
        try {
            istr = url.openStream();
            // A response that is not a decodable image gives null. That counts as a failed attempt
            // and is retried.
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to get image from url", e);
        } finally {
            // Closing in finally releases the stream on both the success and the IOException
            // paths.
            CloseableUtils.closeSafety(istr);
        }

        return bitmap;
    }

    @NonNull
    @Override
    @WorkerThread
    public Future<Bitmap> fetch(@NonNull Context context, @NonNull final String source) {
        return DefaultExecutor.getExecutor().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                int count = 0;
                // Going through URI and toASCIIString percent-encodes non-ASCII characters. A
                // malformed source throws out of call, so the Future fails at once without any
                // retry.
                URI uri = new URI(source);
                URL url = new URL(uri.toASCIIString());

                Bitmap bitmap;
                // With retryCount 2, attempts run at count 1, 2 and 3. The check 3 <= 2 then ends
                // the loop, giving at most three downloads. The pause also follows the last failed
                // attempt, so three failures wait 1.5 s before returning null.
                do {
                    count++;

                    bitmap = downloadBitmap(url);
                    if (bitmap != null) {
                        return bitmap;
                    }

                    try {
                        // An interrupt during the pause is swallowed and the loop keeps retrying.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                } while (count <= retryCount);

                return bitmap;
            }
        });
    }
}
