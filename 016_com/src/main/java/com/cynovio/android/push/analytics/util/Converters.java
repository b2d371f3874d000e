package com.cynovio.android.push.analytics.util;

import androidx.annotation.NonNull;

import java.io.IOException;

public final class Converters {
    private Converters() {
    }

    /**
     * Converts an element to bytes and back. It is the {@link ObjectQueue.Converter} of the queue
     * that stores the elements.
     */
    public interface Converter<T> extends ObjectQueue.Converter<T> {
        byte[] toBytes(@NonNull T value) throws IOException;

        T from(@NonNull byte[] bytes) throws IOException, ClassNotFoundException;

        @Override
        default byte[] serialize(@NonNull T value) throws IOException {
            return toBytes(value);
        }

        @Override
        default T deserialize(@NonNull byte[] data) throws IOException, ClassNotFoundException {
            return from(data);
        }
    }
}
