package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in: Amazon Device Messaging's client (com.amazon.device.messaging.ADM), acting as the
 * device's ADM service. {@link #startRegister()} hands out a registration id (kept in the app's
 * preferences; {@link #getRegistrationId()} gives it once delivered) and delivers it, on the main
 * thread, as the REGISTRATION intent to the app's {@link ADMMessageReceiver}; a test's own call
 * to {@link #setRegistrationError(String)} makes it deliver that error instead. {@link #deliverMessage(Context, android.os.Bundle)} delivers a
 * message as the RECEIVE intent.
 */
public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "com.amazon.device.messaging.stand-in";
    private static final String KEY_PENDING_ID = "pending_registration_id";

    private static volatile String registrationError;

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The error id that the next registrations fail with; null lets them succeed. */
    public static void setRegistrationError(String errorId) {
        registrationError = errorId;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return preferences().getString(EXTRA_REGISTRATION_ID, null);
    }

    /**
     * The id is the app's for good: it is made once and kept once delivered.
     */
    public void startRegister() {
        final Intent intent = new Intent(ACTION_REGISTRATION);
        String error = registrationError;
        if (error != null) {
            intent.putExtra(EXTRA_ERROR, error);
            deliver(context, intent, null);
            return;
        }
        String id = preferences().getString(KEY_PENDING_ID, null);
        if (id == null) {
            id = "amzn1.adm-registration.v3." + UUID.randomUUID();
            preferences().edit().putString(KEY_PENDING_ID, id).apply();
        }
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        deliver(context, intent, preferences().edit().putString(EXTRA_REGISTRATION_ID, id));
    }

    /** Delivers a message with the given data to the app, as the ADM service does. */
    public static void deliverMessage(Context context, android.os.Bundle data) {
        deliver(context.getApplicationContext(), new Intent(ACTION_RECEIVE).putExtras(data), null);
    }

    /**
     * Later, on the main thread, as the service answers: the change (the delivered id) is kept,
     * then the intent is sent to the app.
     */
    private static void deliver(final Context context, final Intent intent, final SharedPreferences.Editor change) {
        intent.setPackage(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (change != null) {
                    change.commit();
                }
                context.sendBroadcast(intent);
            }
        });
    }
}
