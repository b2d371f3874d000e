/*
 * Converts a fetch Result into a PushResult and delivers it, with the token, to the caller's
 * callback; it runs on the UI thread.
 */
package com.cynovio.android.push.fcm;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.PushResult;

class TokenResultRunnable implements Runnable {
    final TokenFetcher.Result result;
    final TokenCallbackAdapter adapter;

    TokenResultRunnable(TokenCallbackAdapter adapter, TokenFetcher.Result result) {
        this.adapter = adapter;
        this.result = result;
    }

    @Override
    public void run() {
        // Any failure, including a null token, is logged and reported with code 101 and a null
        // token.
        if (!result.isSuccessful()) {
            Throwable cause = result.getException();

            String message = "Fail to get a token";
            if (cause != null) {
                // The cause's message is appended; for example "timeout" gives "Fail to get a
                // token caused by timeout".
                message += String.format(" caused by %s", cause.getMessage());
            }

            PushLog.e(FirebasePushService.TAG, message, cause);

            PushResult result = new PushResult(101, message, cause);
            adapter.callback.onReceive(result, null);
            return;
        }

        String token = result.getToken();

        PushResult pushResult;
        if (token != null) {
            // A success result is sent together with the fetched token.
            pushResult = PushResult.newSuccess();
        } else {
            pushResult = new PushResult(101, "Fail to get a token (token is null)");
        }

        adapter.callback.onReceive(pushResult, token);
    }
}
