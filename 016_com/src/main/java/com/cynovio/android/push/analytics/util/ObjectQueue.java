package com.cynovio.android.push.analytics.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Queue of typed elements stored as byte arrays in a FileQueue, with Converter mapping between the
 * two. Only snapshot is synchronized here; BlockingObjectQueue adds locking for the other
 * operations.
 */
public class ObjectQueue<E> implements Iterable<E> {
    private static final String TAG = "nnckb";

    private final FileQueue queueFile;
    private final Converter<E> converter;

    /**
     * Loads the existing file contents immediately, so elements already stored in the file are
     * visible at once. A load failure propagates as IOException and no queue is created.
     */
    public ObjectQueue(@NonNull final FileQueue queueFile,
                       @NonNull final Converter<E> converter) throws IOException {
        this.queueFile = queueFile;
        this.converter = converter;

        this.queueFile.load();
    }

    /**
     * Returns file.
     *
     * @return {@link File} instance.
     */
    @NonNull
    public File getFile() {
        return this.queueFile.getFile();
    }

    /**
     * Get {@link FileQueue} instance.
     *
     * @return {@link FileQueue} instance.
     */
    @NonNull
    public FileQueue getQueueFile() {
        return this.queueFile;
    }

    /**
     * Inserts the specified element into this queue, returning {@code true} upon success and
     * {@code false} otherwise.
     *
     * @param object The element to add.
     * @return {@code true} if the element was added to this queue, else {@code false}.
     */
    public boolean offer(@NonNull E object) {
        // Serialization and file errors are logged and reported as false rather than thrown.
        try {
            return this.queueFile.offer(this.converter.serialize(object));
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to enqueue", e);
            return false;
        }
    }

    /**
     * Inserts the specified element into this queue.
     *
     * @param object The element to add.
     * @throws IOException If a file exception occur.
     */
    public void add(@NonNull E object) throws IOException {
        this.queueFile.add(this.converter.serialize(object));
    }

    /**
     * Retrieves and removes the head of this queue, or returns {@code null} if this queue is empty.
     *
     * @return The head element of the queue.
     */
    @Nullable
    public E poll() {
        // A null result covers three cases: an empty queue, a zero-length entry, and a read or
        // conversion failure. Callers cannot tell them apart.
        try {
            byte[] data = this.queueFile.poll();
            if (data == null) {
                return null;
            }

            if (data.length <= 0) {
                return null;
            }

            return this.converter.deserialize(data);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to poll from queue file", e);
            return null;
        } catch (ClassNotFoundException e) {
            PushLog.e(TAG, "Failed to convert object", e);
            return null;
        }
    }

    /**
     * Removes the head of this queue.
     *
     * @throws IOException If a file exception occur.
     */
    public void remove() throws IOException {
        this.queueFile.remove();
    }

    /**
     * Retrieves, but does not remove, the head of this queue, or returns {@code null} if this
     * queue is empty.
     *
     * @return The head element of the queue.
     */
    @Nullable
    public E peek() {
        // Same null cases as poll.
        try {
            byte[] data = this.queueFile.peek();
            if (data == null) {
                return null;
            }

            if (data.length <= 0) {
                return null;
            }

            return this.converter.deserialize(data);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to peek from queue file", e);
            return null;
        } catch (ClassNotFoundException e) {
            PushLog.e(TAG, "Failed to convert object", e);
            return null;
        }
    }

    /**
     * Returns all of the data currently in the queue.
     *
     * @return A list of element data.
     */
    @NonNull
    public List<E> peekAll() {
        // Null, zero-length and unconvertible entries are skipped, the last with a log, so the
        // list can be shorter than size().
        Iterator<byte[]> iterator = this.queueFile.iterator();

        List<E> objectList = new ArrayList<>();
        while (iterator.hasNext()) {
            try {
                byte[] data = iterator.next();
                if (data == null) {
                    continue;
                }

                if (data.length <= 0) {
                    continue;
                }

                objectList.add(this.converter.deserialize(data));
            } catch (IOException e) {
                PushLog.e(TAG, "Failed to peek from queue file", e);
            } catch (ClassNotFoundException e) {
                PushLog.e(TAG, "Failed to convert object", e);
            }
        }

        return objectList;
    }

    /**
     * Retrieves, but does not remove, the head of this queue. Unlike {@link #peek}, errors are
     * thrown instead of being logged.
     *
     * @return The head element of this queue.
     * @throws IOException              If a file exception occur.
     * @throws ClassNotFoundException   If a marshalling error occurs.
     */
    @NonNull
    public E element() throws IOException, ClassNotFoundException {
        // There is no zero-length check here, so such an entry goes straight to deserialize.
        return this.converter.deserialize(this.queueFile.element());
    }

    /**
     * Clears this queue.
     */
    public void clear() {
        try {
            this.queueFile.clear();
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to clear queue file", e);
        }
    }

    /**
     * Returns the number of elements in this queue.
     *
     * @return The number of elements in this queue.
     */
    public int size() {
        return this.queueFile.size();
    }

    /**
     * Returns {@code true} if this queue contains no elements.
     *
     * @return {@code true} if this queue contains no elements, else {@code false}.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns the remaining capacity of this queue.
     *
     * @return The remaining capacity.
     * @see #capacity()
     */
    public int remainingCapacity() {
        return this.queueFile.remainingCapacity();
    }

    /**
     * Returns capacity of this queue.
     *
     * @return The capacity of this queue.
     * @see #remainingCapacity()
     */
    public int capacity() {
        return this.queueFile.capacity();
    }

    /**
     * Returns the size in byte of the specified object in this queue.
     *
     * <p> This api should be called with caution because it will serialize the object.
     *
     * @param object The element to get size.
     * @return The size in bytes.
     * @throws IOException If a file exception or marshalling error occur.
     */
    public int spaceFor(@NonNull E object) throws IOException {
        // Serializes the whole object only to measure it, so this costs as much as the
        // serialization step of an offer. The result is whatever FileQueue.spaceFor reports for
        // those bytes.
        return this.queueFile.spaceFor(this.converter.serialize(object));
    }

    /**
     * Returns {@code true} if this queue contains the specified element.
     *
     * <p>This api deserializes every element of the queue.
     *
     * @param object The element to check for existence.
     * @return {@code true} if this queue contains at least one element
     * {@code  equal} to the specified element.
     */
    public boolean contains(@Nullable final E object) {
        // Null never matches. Otherwise every element is deserialized into a snapshot and compared
        // with equals.
        if (object == null) {
            return false;
        }

        List<E> snapshot = snapshot();
        return snapshot.contains(object);
    }


    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new ConvertingIterator(this.queueFile.iterator());
    }

    /**
     * Copies exactly size() elements, counted once before iterating; hasNext is never consulted.
     * The returned list is unmodifiable. Synchronized on this object's own monitor.
     */
    @NonNull
    public synchronized List<E> snapshot() {
        List<E> elements = new ArrayList<>();
        Iterator<E> iterator = iterator();
        int n = size();
        for (int i = 0; i < n; i++) {
            elements.add(iterator.next());
        }
        return Collections.unmodifiableList(elements);
    }

    /**
     * Converts a byte stream to a type element and vice versa.
     *
     * @param <T> The type of element.
     */
    public interface Converter<T> {
        T deserialize(@NonNull byte[] data) throws IOException, ClassNotFoundException;
        byte[] serialize(@NonNull T value) throws IOException;
    }

    /**
     * Iterator.next cannot throw checked exceptions, so conversion failures are rethrown as the
     * Error from FileQueue.toError. Unlike peekAll, nothing is skipped, and zero-length entries
     * are passed to deserialize.
     */
    private final class ConvertingIterator implements Iterator<E> {
        final Iterator<byte[]> delegate;

        ConvertingIterator(Iterator<byte[]> fileIterator) {
            this.delegate = fileIterator;
        }

        @Override
        public boolean hasNext() {
            return this.delegate.hasNext();
        }

        @Override
        public E next() {
            byte[] data = this.delegate.next();
            try {
                return ObjectQueue.this.converter.deserialize(data);
            } catch (IOException e) {
                throw FileQueue.toError(e);
            } catch (ClassNotFoundException e) {
                throw FileQueue.toError(e);
            }
        }

        @Override
        public void remove() {
            this.delegate.remove();
        }
    }
}
