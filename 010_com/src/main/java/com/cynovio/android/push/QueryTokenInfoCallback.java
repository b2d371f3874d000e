package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The registered token information, on the UI thread.
 */
public interface QueryTokenInfoCallback {
    void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
