/*
 * Wraps a file-backed object queue so that its reads and writes run under one ReentrantLock, and
 * adds the blocking calls put, take and peekBlocking. Writers signal notEmpty after offer or add,
 * and removers signal notFull after poll, remove, clear or an iterator removal. put waits on
 * notFull until the remaining capacity covers the serialized size of its element. take and
 * peekBlocking wait on notEmpty until the size is non-zero.
 */
package com.cynovio.android.push.analytics.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingObjectQueue<E> extends ObjectQueue<E> {
    private static final String TAG = "nncka";

    /**
     * One lock guards every delegated call, so size checks and the insertions or removals that
     * follow them see the same queue state.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Awaited only by put. Each signal wakes at most one waiter, which then re-checks capacity in
     * its loop.
     */
    private final Condition notFull = this.lock.newCondition();
    private final Condition notEmpty = this.lock.newCondition();

    public BlockingObjectQueue(@NonNull final FileQueue queueFile,
                               @NonNull final Converter<E> converter) throws IOException {
        super(queueFile, converter);
    }

    /**
     * Must be called with the lock held, because Condition.signal requires its lock. notEmpty is
     * signalled even when the offer fails; a woken taker re-checks the size and waits again.
     */
    private boolean offerAndSignal(E object) {
        final boolean result = super.offer(object);
        this.notEmpty.signal();
        return result;
    }

    /**
     * Called with the lock held. Signals notFull after every poll, including one on an empty
     * queue, so a waiting put re-measures its free space.
     */
    private E pollLocked() {
        final E object = super.poll();
        this.notFull.signal();
        return object;
    }

    @Override
    public boolean offer(@NonNull E object) {
        this.lock.lock();
        try {
            return offerAndSignal(object);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void add(@NonNull E object) throws IOException {
        this.lock.lock();
        try {
            super.add(object);
            this.notEmpty.signal();
        } finally {
            this.lock.unlock();
        }
    }

    public void put(@NonNull E data) throws InterruptedException {
        this.lock.lockInterruptibly();
        try {
            // The element is serialized here only to measure it. If that throws IOException, the
            // catch below logs it and nothing is inserted.
            int spaceFor = spaceFor(data);
            // remainingCapacity() takes the same lock again, which a ReentrantLock allows. For
            // example, with 40 bytes free and a 100-byte item, put waits until removals free at
            // least 60 more bytes.
            while (remainingCapacity() < spaceFor) {
                this.notFull.await();
            }
            // The offer result is dropped, so put gives no sign of whether the insert succeeded.
            offerAndSignal(data);
        } catch (IOException e) {
            Log.e(TAG, "Failed to put", e);
        } finally {
            this.lock.unlock();
        }
    }

    @Nullable
    @Override
    public E poll() {
        this.lock.lock();
        try {
            return pollLocked();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void remove() throws IOException {
        this.lock.lock();
        try {
            super.remove();
            this.notFull.signal();
        } finally {
            this.lock.unlock();
        }
    }

    @NonNull
    public E take() throws InterruptedException {
        this.lock.lockInterruptibly();
        try {
            // This is a while loop rather than an if, because await can return spuriously or after
            // another consumer has taken the element.
            while (super.size() == 0) {
                this.notEmpty.await();
            }
            return pollLocked();
        } finally {
            this.lock.unlock();
        }
    }

    @Nullable
    @Override
    public E peek() {
        this.lock.lock();
        try {
            return super.peek();
        } finally {
            this.lock.unlock();
        }
    }

    @NonNull
    @Override
    public List<E> peekAll() {
        this.lock.lock();
        try {
            return super.peekAll();
        } finally {
            this.lock.unlock();
        }
    }

    @Nullable
    public E peekBlocking() throws InterruptedException {
        this.lock.lockInterruptibly();
        try {
            while (super.size() == 0) {
                this.notEmpty.await();
            }
            // The head is read but not removed, so notFull is not signalled.
            return super.peek();
        } finally {
            this.lock.unlock();
        }
    }

    @NonNull
    @Override
    public E element() throws IOException, ClassNotFoundException {
        this.lock.lock();
        try {
            return super.element();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void clear() {
        this.lock.lock();
        try {
            super.clear();
            // Only one put waiter is woken here, even though clear frees the whole queue.
            this.notFull.signal();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public int size() {
        this.lock.lock();
        try {
            return super.size();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        this.lock.lock();
        try {
            return super.remainingCapacity();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public int capacity() {
        this.lock.lock();
        try {
            return super.capacity();
        } finally {
            this.lock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new LockedIterator(super.iterator());
    }

    private final class LockedIterator implements Iterator<E> {
        final Iterator<E> delegate;

        LockedIterator(Iterator<E> iterator) {
            this.delegate = iterator;
        }

        @Override
        public boolean hasNext() {
            return this.delegate.hasNext();
        }

        @Override
        public E next() {
            // The lock is held only during each single next call, not across the whole iteration.
            BlockingObjectQueue.this.lock.lock();
            try {
                return this.delegate.next();
            } finally {
                BlockingObjectQueue.this.lock.unlock();
            }
        }

        @Override
        public void remove() {
            BlockingObjectQueue.this.lock.lock();
            try {
                this.delegate.remove();
                // Removal through the iterator frees file space, so one waiting put is woken to
                // re-check its capacity.
                BlockingObjectQueue.this.notFull.signal();
            } finally {
                BlockingObjectQueue.this.lock.unlock();
            }
        }
    }
}
