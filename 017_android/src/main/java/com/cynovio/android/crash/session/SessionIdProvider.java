/*
 * Read-only view of a session id and whether it has been generated.
 */
package com.cynovio.android.crash.session;

import androidx.annotation.Nullable;

public interface SessionIdProvider {
    boolean isSessionCreated();

    @Nullable
    String getSessionId();
}
