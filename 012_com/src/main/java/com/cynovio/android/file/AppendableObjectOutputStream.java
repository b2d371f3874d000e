package com.cynovio.android.file;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream for appending to a file that already holds a serialization stream. It writes
 * no new stream header, only a reset mark, so one ObjectInputStream reads the whole file.
 */
public class AppendableObjectOutputStream extends ObjectOutputStream {

    public AppendableObjectOutputStream(@NonNull OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // The reset mark makes the reader drop its object handles, matching this new stream's.
        reset();
    }
}
