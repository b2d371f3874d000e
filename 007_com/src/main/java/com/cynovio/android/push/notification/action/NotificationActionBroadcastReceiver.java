/*
 * Receives the broadcasts fired by notification buttons and hands each intent, which may be null,
 * to a new handler that validates it and performs the action.
 */
package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(@NonNull Context context, @Nullable Intent intent) {
        final NotificationActionIntentHandler handler = new NotificationActionIntentHandler(context);
        handler.handleIntent(intent);
    }
}
