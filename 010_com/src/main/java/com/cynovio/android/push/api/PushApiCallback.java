package com.cynovio.android.push.api;

import com.cynovio.android.push.CynoVioPushException;

/**
 * Interface to notify the process status to the requester.
 *
 * @param <T> Type of process result data.
 */
public interface PushApiCallback<T> {

    /**
     * Called when the process is successful.
     *
     * @param data Result data.
     */
    void onSuccess(T data);

    /**
     * Called when the process fails.
     *
     * @param exception Exception.
     */
    void onFailure(CynoVioPushException exception);
}
