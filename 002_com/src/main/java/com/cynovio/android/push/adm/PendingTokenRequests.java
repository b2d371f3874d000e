/*
 * Keeps a single process-wide FIFO queue of token callbacks waiting on ADM registration. Each
 * success or failure reported by the message handlers removes and answers exactly one callback,
 * the oldest. Access to the queue is synchronized, since callbacks are added and results arrive
 * from different components.
 */
package com.cynovio.android.push.adm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.RequestTokenCallback;

import java.util.LinkedList;
import java.util.Queue;

public class PendingTokenRequests {

    /**
     * The holder class defers creating the instance until the first getInstance call, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final PendingTokenRequests INSTANCE = new PendingTokenRequests();
    }

    @NonNull
    public static PendingTokenRequests getInstance() {
        return PendingTokenRequests.InstanceHolder.INSTANCE;
    }

    @NonNull
    private final Queue<RequestTokenCallback> pendingCallbacks = new LinkedList<>();

    private PendingTokenRequests() {
    }

    private void deliverResult(@NonNull PushResult result, @Nullable String token) {
        RequestTokenCallback callback;
        // Only the poll is locked, and the callback runs outside the lock so slow callbacks do not
        // hold up addCallback.
        synchronized (pendingCallbacks) {
            callback = pendingCallbacks.poll();
        }
        // A result that arrives with no callback waiting is dropped.
        if (callback != null) {
            callback.onReceive(result, token);
        }
    }

    public void addCallback(@NonNull RequestTokenCallback callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
        }
    }

    public void notifySuccess(@NonNull String token) {
        deliverResult(PushResult.newSuccess(), token);
    }

    public void notifyFailure(@NonNull String error) {
        // A failure passes a null token and an error result whose message includes the ADM error
        // ID.
        deliverResult(new PushResult(101, "Fail to get a token: " + error), null);
    }
}
