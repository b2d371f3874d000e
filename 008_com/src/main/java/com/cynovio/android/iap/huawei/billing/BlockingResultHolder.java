/*
 * Hands one asynchronous billing result to a thread blocked in getResult. The callback calls set,
 * which stores result and data under the lock and wakes any waiter.
 */
package com.cynovio.android.iap.huawei.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class BlockingResultHolder<T> {
    private final Object lock = new Object();
    @Nullable
    private T data;
    @Nullable
    private BillingResult result;
    private final long timeoutMillis;

    BlockingResultHolder(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    BlockingResultHolder() {
        this(0L);
    }

    void set(@NonNull BillingResult result, @Nullable T data) {
        synchronized (this.lock) {
            this.result = result;
            this.data = data;
            this.lock.notifyAll();
        }
    }

    /**
     * Waits once, up to timeoutMillis (0 waits without limit), and only if nothing was set yet. It
     * throws a BillingException with NO_RESULT when no result arrived, with the result itself when
     * it failed, and with NO_DATA when the data is null.
     */
    @NonNull
    T getResult() throws BillingException, InterruptedException {
        synchronized (this.lock) {
            if (this.result == null) {
                this.lock.wait(this.timeoutMillis);
            }
        }
        BillingResult billingResult = this.result;
        if (billingResult == null) {
            throw new BillingException(BillingResults.NO_RESULT);
        }
        if (billingResult.isFailure()) {
            throw new BillingException(this.result);
        }
        T t = this.data;
        if (t != null) {
            return t;
        }
        throw new BillingException(BillingResults.NO_DATA);
    }
}
