package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in: ADM's job-based handler; the intent of the ADM service is turned into the callback it
 * stands for.
 */
public abstract class ADMMessageHandlerJobBase {
    void handle(Context context, Intent intent) {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
            onRegistrationError(context, intent.getStringExtra(ADM.EXTRA_ERROR));
        } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
            onUnregistered(context, intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
        } else {
            onRegistered(context, intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
