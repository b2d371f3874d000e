/*
 * Offers the same handling as the job-based handler through ADM's older service-based base class,
 * used when the job base class is not present. Messages are converted and posted, registration
 * outcomes resolve the oldest pending token callback, and unregistration is only logged. Because
 * these callbacks receive no Context, the service instance itself is passed wherever one is
 * needed.
 */
package com.cynovio.android.push.adm;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.cynovio.android.push.CynoVioPushMessageHandler;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.message.CynoVioPushMessage;

public class AmazonMessageLegacyHandler extends ADMMessageHandlerBase {

    private static final String logTag = "AmazonMessageLegacyHandler";

    public AmazonMessageLegacyHandler() {
        // The no-argument constructor lets the platform instantiate the service, handing the base
        // class this class's name.
        super(AmazonMessageLegacyHandler.class.getName());
    }

    /**
     * Subclasses use this to supply their own class name to the base class.
     */
    protected AmazonMessageLegacyHandler(String className) {
        super(className);
    }

    @Override
    protected void onMessage(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        AmazonPushMessageConverter converter = new AmazonPushMessageConverter(extras);
        // This service serves as the Context, because the legacy onMessage signature provides
        // none.
        CynoVioPushMessage message = converter.toPushMessage(this);
        CynoVioPushMessageHandler.post(this, message, null);
    }

    @Override
    protected void onRegistrationError(@NonNull String errorId) {
        PushLog.d(logTag, "onRegistrationError: " + errorId);
        PendingTokenRequests.getInstance().notifyFailure(errorId);
    }

    @Override
    protected void onRegistered(@NonNull String newRegistrationId) {
        PushLog.d(logTag, "onRegistered: " + newRegistrationId);
        PendingTokenRequests.getInstance().notifySuccess(newRegistrationId);
    }

    @Override
    protected void onUnregistered(@NonNull String registrationId) {
        PushLog.d(logTag, "onUnregistered: " + registrationId);
    }
}
