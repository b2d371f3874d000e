/*
 * Converts analytics events to and from byte arrays with Java object serialization so that
 * ObjectQueue can store them. deserialize casts whatever object it reads to AnalyticsEvent, so
 * bytes holding any other type raise ClassCastException.
 */
package com.cynovio.android.push.analytics.internal;

import androidx.annotation.NonNull;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.util.ObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class AnalyticsEventSerializer implements ObjectQueue.Converter<AnalyticsEvent> {

    public AnalyticsEventSerializer() {
    }

    @Override
    public byte[] serialize(@NonNull AnalyticsEvent event) throws IOException {
        // Each call uses a fresh stream, so every byte array starts with its own serialization
        // header and can be read back on its own.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(event);
        return bos.toByteArray();
    }

    @Override
    public AnalyticsEvent deserialize(@NonNull byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = new ObjectInputStream(bis);
        return AnalyticsEvent.class.cast(in.readObject());
    }
}
