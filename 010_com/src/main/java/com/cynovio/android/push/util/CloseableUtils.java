package com.cynovio.android.push.util;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {

    private CloseableUtils() {
    }

    /**
     * Closes the stream, if any, and ignores a failure to close.
     */
    public static void closeSafety(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more to do.
            }
        }
    }
}
