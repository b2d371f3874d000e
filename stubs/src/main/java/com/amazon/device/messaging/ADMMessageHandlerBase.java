package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in: ADM's service-based handler; the intent of the ADM service is turned into the
 * callback it stands for.
 */
public abstract class ADMMessageHandlerBase extends IntentService {
    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
            onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
        } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
            onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
        } else {
            onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
