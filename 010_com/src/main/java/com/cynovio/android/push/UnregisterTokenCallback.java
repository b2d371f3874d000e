package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of unregistering the token, on the UI thread.
 */
public interface UnregisterTokenCallback {
    void onUnregister(@NonNull PushResult result, @Nullable String token);
}
