/*
 * Fetches the FCM token through the FirebaseMessaging token task and reports it as a Result on the
 * given executor.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.Executor;

class FirebaseTokenFetcher implements TokenFetcher {
    @NonNull
    private final FirebaseMessaging messaging;

    FirebaseTokenFetcher(@NonNull FirebaseMessaging firebaseMessaging) {
        this.messaging = firebaseMessaging;
    }

    /**
     * Uses the default FirebaseMessaging instance; the other constructor accepts any instance.
     */
    FirebaseTokenFetcher() {
        this(FirebaseMessaging.getInstance());
    }

    @Override
    public void fetchToken(@NonNull Executor executor, @NonNull final TokenCallback listener) {
        messaging.getToken().addOnCompleteListener(executor, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // The token stays null on failure, and the task's exception is passed on with it,
                // so the Result's own check decides success rather than this listener.
                String token = null;
                if (task.isSuccessful()) {
                    token = task.getResult();
                }

                listener.onResult(new Result(token, task.getException()));
            }
        });
    }
}
