/*
 * Hands one result from a callback thread to a waiting thread. setResult stores the value and
 * wakes waiters under a private lock, while awaitResult returns the value and waits first only if
 * none is set yet. BlockingResponse specializes this for Response and turns a missing or failed
 * result into a BillingException.
 */
package com.cynovio.android.iap.onestore.v16.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;

import java.util.List;

class ResponseHolder<T> {
    /**
     * Passed to Object.wait; the default of 0 means waiting until notified, with no time limit.
     */
    private final long timeoutMillis;
    private final Object lock = new Object();

    @Nullable
    private T result;

    ResponseHolder(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    ResponseHolder() {
        this(0);
    }

    void setResult(@Nullable T result) {
        synchronized (lock) {
            this.result = result;
            lock.notifyAll();
        }
    }

    @Nullable
    T awaitResult() throws InterruptedException {
        synchronized (lock) {
            // If the callback has already run, as it does synchronously for CLIENT_NULL, there is
            // no wait. After a timeout, the returned result can still be null.
            if (result == null) {
                lock.wait(timeoutMillis);
            }
        }
        return result;
    }

    final static class BlockingResponse extends ResponseHolder<Response> {
        BlockingResponse() {
            super();
        }

        BlockingResponse(long timeoutMillis) {
            super(timeoutMillis);
        }

        @NonNull
        Response awaitResponse() throws BillingException, InterruptedException {
            Response response = awaitResult();
            // Null here means the wait timed out or a null was set; either case is reported as
            // NO_RESPONSE.
            if (response == null) {
                throw new BillingException(BillingResponses.NO_RESPONSE);
            }

            Response.Result result = response.result;
            if (result == null) {
                throw new BillingException(BillingResponses.NO_RESULT);
            }

            // Success means code "0000" or "SP00". Any other code, such as "0005" from
            // CLIENT_NULL, throws with the response itself.
            if (BillingResults.isFailure(result)) {
                throw new BillingException(response);
            }

            return response;
        }

        @NonNull
        List<Response.Product> getProducts() throws BillingException, InterruptedException {
            Response response = awaitResponse();
            // result cannot be null here, because awaitResponse would have thrown. A null product
            // list becomes NO_DATA.
            List<Response.Product> products = response.result.product;
            if (products == null) {
                throw new BillingException(BillingResponses.NO_DATA);
            }
            return products;
        }
    }
}
