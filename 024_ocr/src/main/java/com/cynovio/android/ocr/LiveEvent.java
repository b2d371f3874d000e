/*
 * Makes each value set on this LiveData reach each observer at most once. Every observer is
 * wrapped in a GatedObserver kept in wrappers. setValue opens every gate before LiveData
 * dispatches, and a gate closes on its first delivery. So an observer registered after a value was
 * set does not receive that value.
 */
package com.cynovio.android.ocr;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveEvent<T> extends MutableLiveData<T> {

    /**
     * One wrapper per distinct observer, matched by reference identity.
     */
    private final ArrayList<GatedObserver<T>> wrappers = new ArrayList<>();

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // An observer already registered, even under a different owner, is ignored rather than
        // wrapped twice.
        for (GatedObserver<T> wrapper : wrappers) {
            if (wrapper.observer == observer) {
                return;
            }
        }

        GatedObserver<T> wrapper = new GatedObserver<>(observer);
        wrappers.add(wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    @MainThread
    public void observeForever(@NonNull Observer<? super T> observer) {
        for (GatedObserver<T> wrapper : wrappers) {
            if (wrapper.observer == observer) {
                return;
            }
        }

        GatedObserver<T> wrapper = new GatedObserver<>(observer);
        wrappers.add(wrapper);
        super.observeForever(wrapper);
    }

    @Override
    @MainThread
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // Either the wrapper itself or the observer the caller registered may arrive here. In the
        // second case the matching wrapper is found by identity, because the wrapper is what
        // LiveData knows about.
        if (observer instanceof GatedObserver && wrappers.remove(observer)) {
            super.removeObserver(observer);
            return;
        }
        Iterator<GatedObserver<T>> iterator = wrappers.iterator();
        while (iterator.hasNext()) {
            GatedObserver<T> wrapper = iterator.next();
            if (wrapper.observer == observer) {
                iterator.remove();
                super.removeObserver(wrapper);
                break;
            }
        }
    }

    @Override
    @MainThread
    public void setValue(@Nullable T value) {
        // Gates open before super.setValue so the dispatch it triggers gets through. An inactive
        // observer keeps its gate open and gets the latest value once when it becomes active.
        for (GatedObserver<T> wrapper : wrappers) {
            wrapper.allowDispatch();
        }
        super.setValue(value);
    }

    private static class GatedObserver<T> implements Observer<T> {

        @NonNull
        private final Observer<? super T> observer;

        private boolean pending = false;

        public GatedObserver(@NonNull Observer<? super T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(@Nullable T t) {
            // The gate closes before forwarding, so a repeat delivery of the same value, such as
            // after the owner restarts, is dropped.
            if (pending) {
                pending = false;
                observer.onChanged(t);
            }
        }

        void allowDispatch() {
            pending = true;
        }
    }
}
