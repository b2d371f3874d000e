/*
 * Lets a worker thread block until an asynchronous billing callback supplies a result. The
 * callback calls setResult, which stores the result and data under the lock and wakes waiters;
 * awaitData waits on that lock, then returns the data or throws.
 */
package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

class BlockingResult<T> {
    private final Object lock = new Object();
    private final long timeoutMillis;

    // Nullable fields
    @Nullable private BillingResult result;
    @Nullable private T data;

    BlockingResult(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A timeout of zero makes Object.wait block until setResult notifies, with no time limit.
     */
    BlockingResult() {
        this(0);
    }

    void setResult(@NonNull BillingResult result, @Nullable T data) {
        synchronized (lock) {
            this.result = result;
            this.data = data;
            lock.notifyAll();
        }
    }

    @Nullable
    T awaitData() throws BillingException, InterruptedException {
        synchronized (lock) {
            // If setResult already ran, there is no wait, so a callback that fires before
            // awaitData is not lost.
            if (result == null) {
                lock.wait(timeoutMillis);
            }
        }

        if (result != null) {
            if (BillingResults.isError(result)) {
                throw new BillingException(result);
            }
            return data;
        }
        throw new BillingException(BillingErrors.NO_RESULT);
    }
}
