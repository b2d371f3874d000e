/*
 * Contract for obtaining a push token asynchronously, together with the value and callback types
 * its results travel in.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

interface TokenFetcher {
    void fetchToken(@NonNull Executor executor, @NonNull TokenCallback listener);

    /**
     * Immutable pair of a token and an error; either or both may be null.
     */
    class Result {
        @Nullable
        private final String token;
        @Nullable
        private final Exception exception;

        Result(@Nullable String token, @Nullable Exception exception) {
            this.token = token;
            this.exception = exception;
        }

        public boolean isSuccessful() {
            // Needs a token and no error: a token "abc" that arrives with an exception still
            // counts as a failure.
            return token != null && exception == null;
        }

        @Nullable
        public Exception getException() {
            return exception;
        }

        @Nullable
        public String getToken() {
            return token;
        }
    }

    interface TokenCallback {
        void onResult(@NonNull Result result);
    }
}
