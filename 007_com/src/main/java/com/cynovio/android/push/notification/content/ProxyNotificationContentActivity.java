/*
 * An activity that the content PendingIntent targets above SDK 30. On creation it hands its launch
 * intent to the handler, then closes itself.
 */
package com.cynovio.android.push.notification.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Proxy of content intent of notifications
 */
public class ProxyNotificationContentActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context appContext = getApplicationContext();

        NotificationContentIntentHandler handler = new NotificationContentIntentHandler(appContext);

        Intent intent = getIntent();
        if (intent != null) {
            handler.handleIntent(intent);
        }

        // Runs whether or not an intent was present, so the activity never stays open and its task
        // is removed.
        finishAndRemoveTask();
    }
}
