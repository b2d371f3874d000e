package com.cynovio.android.push.analytics.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A FIFO of byte arrays kept in one file (each entry an int length and its bytes), at most
 * maxBytes long. The entries are held in memory; each change writes the file anew (through a
 * temporary file, so a crash leaves the old or the new queue), synced to the disk when asked.
 */
public class FileQueue implements Iterable<byte[]> {
    private static final int HEADER_BYTES = 4;

    @NonNull
    private final File file;
    private final int maxBytes;
    private final boolean sync;
    private final List<byte[]> entries = new ArrayList<>();
    private int usedBytes;

    public FileQueue(@NonNull File file, int maxBytes, boolean sync) {
        this.file = file;
        this.maxBytes = maxBytes;
        this.sync = sync;
    }

    /**
     * Reads the entries of the file; a missing file is an empty queue.
     */
    public synchronized void load() throws IOException {
        entries.clear();
        usedBytes = 0;
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                if (length < 0 || length > maxBytes) {
                    throw new IOException("Corrupt queue file: " + file);
                }
                byte[] data = new byte[length];
                in.readFully(data);
                entries.add(data);
                usedBytes += spaceFor(data);
            }
        }
    }

    public void open() throws IOException {
        load();
    }

    public synchronized void close() {
        entries.clear();
        usedBytes = 0;
    }

    @NonNull
    public File getFile() {
        return file;
    }

    private void write() throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(usedBytes);
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] data : entries) {
            out.writeInt(data.length);
            out.write(data);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream stream = new FileOutputStream(temp)) {
            bytes.writeTo(stream);
            if (sync) {
                stream.getFD().sync();
            }
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    /**
     * Adds the entry if it fits.
     */
    public synchronized boolean offer(@NonNull byte[] data) throws IOException {
        if (spaceFor(data) > remainingCapacity()) {
            return false;
        }
        entries.add(data);
        usedBytes += spaceFor(data);
        try {
            write();
        } catch (IOException e) {
            entries.remove(entries.size() - 1);
            usedBytes -= spaceFor(data);
            throw e;
        }
        return true;
    }

    public void add(@NonNull byte[] data) throws IOException {
        if (!offer(data)) {
            throw new IOException("Queue full: " + file);
        }
    }

    @Nullable
    public synchronized byte[] poll() throws IOException {
        if (entries.isEmpty()) {
            return null;
        }
        byte[] head = entries.get(0);
        remove();
        return head;
    }

    @Nullable
    public synchronized byte[] peek() {
        return entries.isEmpty() ? null : entries.get(0);
    }

    @NonNull
    public synchronized byte[] element() {
        if (entries.isEmpty()) {
            throw new NoSuchElementException();
        }
        return entries.get(0);
    }

    public synchronized void remove() throws IOException {
        if (entries.isEmpty()) {
            throw new NoSuchElementException();
        }
        removeAt(0);
    }

    private void removeAt(int index) throws IOException {
        byte[] data = entries.remove(index);
        usedBytes -= spaceFor(data);
        write();
    }

    public synchronized void clear() throws IOException {
        entries.clear();
        usedBytes = 0;
        write();
    }

    public synchronized int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public int capacity() {
        return maxBytes;
    }

    public synchronized int remainingCapacity() {
        return maxBytes - usedBytes;
    }

    /**
     * The bytes that the entry takes in the file.
     */
    public int spaceFor(@NonNull byte[] data) {
        return HEADER_BYTES + data.length;
    }

    /**
     * Iterates over the entries as they are when it starts; remove() takes the last one returned
     * out of the queue.
     */
    @NonNull
    @Override
    public synchronized Iterator<byte[]> iterator() {
        final List<byte[]> snapshot = new ArrayList<>(entries);
        return new Iterator<byte[]>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < snapshot.size();
            }

            @Override
            public byte[] next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return snapshot.get(next++);
            }

            @Override
            public void remove() {
                synchronized (FileQueue.this) {
                    int index = entries.indexOf(snapshot.get(next - 1));
                    if (index < 0) {
                        throw new IllegalStateException();
                    }
                    try {
                        removeAt(index);
                    } catch (IOException e) {
                        throw toError(e);
                    }
                }
            }
        };
    }

    /**
     * For callers that can't throw a checked exception (an iterator).
     */
    @NonNull
    public static Error toError(@NonNull Throwable cause) {
        return new IOError(cause);
    }
}
