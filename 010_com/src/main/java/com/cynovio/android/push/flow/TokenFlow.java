package com.cynovio.android.push.flow;

import androidx.annotation.AnyThread;

/**
 * One token step against the push provider and server; its result goes to the callback given to
 * the flow.
 */
public interface TokenFlow {

    @AnyThread
    void execute();
}
