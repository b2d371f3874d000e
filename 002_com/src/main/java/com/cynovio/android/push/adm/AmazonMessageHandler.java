/*
 * Handles job-based ADM callbacks. A received message has its intent extras converted into a
 * CynoVioPushMessage, which is posted to the shared push handler. A registration result, success
 * or error, completes the oldest waiting token request in PendingTokenRequests. Unregistration is
 * only logged.
 */
package com.cynovio.android.push.adm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.cynovio.android.push.CynoVioPushMessageHandler;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.message.CynoVioPushMessage;

public class AmazonMessageHandler extends ADMMessageHandlerJobBase {

    private static final String logTag = "AmazonMessageHandler";

    @RequiresApi(api = 16)
    @Override
    protected void onMessage(@NonNull Context context, @NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        AmazonPushMessageConverter converter = new AmazonPushMessageConverter(extras);
        CynoVioPushMessage message = converter.toPushMessage(context);
        CynoVioPushMessageHandler.post(context, message, null);
    }

    @Override
    protected void onRegistrationError(@NonNull Context context, @NonNull String errorId) {
        PushLog.d(logTag, "onRegistrationError: " + errorId);
        // Only the oldest queued callback is failed, and any later ones stay waiting.
        PendingTokenRequests.getInstance().notifyFailure(errorId);
    }

    @Override
    protected void onRegistered(@NonNull Context context, @NonNull String newRegistrationId) {
        PushLog.d(logTag, "onRegistered: " + newRegistrationId);
        // The new ID goes to the earliest queued requester, which pairs with
        // AmazonPushService.requestToken queuing a callback before it starts registration.
        PendingTokenRequests.getInstance().notifySuccess(newRegistrationId);
    }

    @Override
    protected void onUnregistered(@NonNull Context context, @NonNull String registrationId) {
        PushLog.d(logTag, "onUnregistered: " + registrationId);
    }
}
