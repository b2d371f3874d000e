package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in: ADM's receiver of the ADM service's intents. It hands each to the app's job handler
 * when one is registered, else starts the app's handler service with it.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<? extends ADMMessageHandlerBase> handlerClass;
    private Class<? extends ADMMessageHandlerJobBase> jobHandlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        this.handlerClass = handlerClass;
    }

    public void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobHandlerClass, int jobId) {
        this.jobHandlerClass = jobHandlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobHandlerClass == null) {
            context.startService(new Intent(intent).setClass(context, handlerClass));
            return;
        }
        try {
            jobHandlerClass.getDeclaredConstructor().newInstance().handle(context, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + jobHandlerClass, e);
        }
    }
}
