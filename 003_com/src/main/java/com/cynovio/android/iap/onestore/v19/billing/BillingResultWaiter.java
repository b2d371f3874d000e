/*
 * Blocks a thread until a callback supplies an IAP result and data, turning an asynchronous reply
 * into a return value or BillingException. A callback calls set, which stores both under the lock
 * and wakes waiters; get waits at most once.
 */
package com.cynovio.android.iap.onestore.v19.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.IapResult;

final class BillingResultWaiter<T> {

    private final long timeoutMillis;

    private final Object lock;

    @Nullable
    private IapResult result;

    @Nullable
    private T data;

    BillingResultWaiter(long timeoutMillis) {
        this.lock = new Object();
        this.timeoutMillis = timeoutMillis;
    }

    BillingResultWaiter() {
        // A timeout of 0 makes Object.wait block with no time limit until set notifies.
        this(0);
    }

    void set(@NonNull IapResult result, @Nullable T data) {
        synchronized (lock) {
            this.result = result;
            this.data = data;
            lock.notifyAll();
        }
    }

    @Nullable
    T get() throws BillingException, InterruptedException {
        synchronized (lock) {
            if (result == null) {
                lock.wait(timeoutMillis);
            }
        }

        if (result != null) {
            if (result.isFailure()) {
                throw new BillingException(result);
            } else {
                return data;
            }
        } else {
            // No result arrived after waiting, for example because the timeout elapsed before set
            // ran.
            throw new BillingException(BillingResults.NO_RESPONSE);
        }
    }
}
