/*
 * Bridges a fetcher's result to the service's token callback by moving delivery onto the UI
 * thread.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.util.UiThreadHelper;

class TokenCallbackAdapter implements TokenFetcher.TokenCallback {
    final RequestTokenCallback callback;
    final FirebasePushService service;

    TokenCallbackAdapter(FirebasePushService service, RequestTokenCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull TokenFetcher.Result result) {
        // Fetchers report on the background executor, so the work is posted to the UI thread
        // before the caller's callback runs.
        UiThreadHelper.runOnUiThread(new TokenResultRunnable(this, result));
    }
}
