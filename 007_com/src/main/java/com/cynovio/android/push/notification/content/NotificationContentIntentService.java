/*
 * A deprecated IntentService that the notification content PendingIntent targets on SDK 30 and
 * below. For each incoming intent, it builds a handler on the application context and runs
 * handleIntent on the service's worker thread.
 */
package com.cynovio.android.push.notification.content;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * IntentService to process the notification call.
 */
@Deprecated
public class NotificationContentIntentService extends IntentService {
    private static final String TAG = "NotificationContentIntentService";

    public NotificationContentIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        Context appContext = getApplicationContext();

        NotificationContentIntentHandler handler = new NotificationContentIntentHandler(appContext);
        handler.handleIntent(intent);
    }
}
