/*
 * Target of open-URL and open-app taps on API 31 and above. It passes its intent to the handler
 * with the application context, then calls finishAndRemoveTask, so the activity leaves no entry in
 * recents.
 */
package com.cynovio.android.push.notification.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Handles a notification action intent and finishes right away.
 */
public class ProxyNotificationActionActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final NotificationActionIntentHandler handler = new NotificationActionIntentHandler(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            handler.handleIntent(intent);
        }

        finishAndRemoveTask();
    }
}
