package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of registering the token, on the UI thread.
 */
public interface RegisterTokenCallback {
    void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
