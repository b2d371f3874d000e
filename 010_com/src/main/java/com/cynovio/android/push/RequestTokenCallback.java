package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The token of the push provider (FCM, ADM), or a failure (101).
 */
public interface RequestTokenCallback {
    void onReceive(@NonNull PushResult result, @Nullable String token);
}
