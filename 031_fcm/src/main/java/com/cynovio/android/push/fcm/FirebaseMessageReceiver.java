/*
 * Handles incoming FCM messages and token refreshes for the push SDK. A received message is parsed
 * into a push message from its data payload and handed to the shared message handler together with
 * its sender. A new token is registered only when an app key, service type and service zone were
 * saved earlier; otherwise the refresh is skipped. When no push instance exists yet for that app
 * key, one is rebuilt from the saved settings before a registration flow runs and writes an audit
 * entry with the previous token.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushMessageHandler;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.flow.RegisterTokenFlow;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageReceiver";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map of the message is read; its "title" and "body" entries become the
        // title and body, and the whole map travels along as the payload.
        RemoteMessageParser remoteMessageParser = new RemoteMessageParser(remoteMessage);
        CynoVioPushMessage pushMessage = remoteMessageParser.parse(this);
        CynoVioPushMessageHandler.post(this, pushMessage, remoteMessage.getFrom());
    }

    @Override
    public void onNewToken(String token) {
        Context context = FirebaseMessageReceiver.this;
        PushPreferences preferences = PushPreferences.getPreferences(context);
        final String appKey = preferences.getAppKey();
        final String serviceType = preferences.getServiceType();
        final ServiceZone serviceZone = preferences.getServiceZone();

        // All three values come from earlier saved settings; if any is missing there is nothing to
        // register against, so the token is dropped after an info log.
        if (TextUtils.isEmpty(appKey) || serviceZone == null || serviceType == null) {
            PushLog.i(TAG, "It's the first time that you get a token. Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        CynoVioPushInstance pushInstance = CynoVioPushInstance.getInstance(appKey);
        // No instance is cached for this app key (for example when the service runs in a fresh
        // process), so the configuration is rebuilt from the saved zone, type, country and
        // language.
        if (pushInstance == null) {
            String country = preferences.getCountry();
            String language = preferences.getLanguage();

            CynoVioPushConfiguration configuration = new CynoVioPushConfiguration
                    .Builder(context, appKey)
                    .setServiceType(serviceType)
                    .setServiceZone(serviceZone)
                    .setCountry(country)
                    .setLanguage(language)
                    .build();

            pushInstance = CynoVioPushInstance.newInstance("FCM", configuration);
            // The rebuilt instance takes its user id from the SDK-wide setting, so the
            // registration carries the current user.
            pushInstance.setUserId(CynoVioSdk.getUserId());
        }

        // Read before the flow runs, so the audit entry can still record the token that the new
        // one replaces.
        final String oldToken = preferences.getToken(context, "FCM");

        RegisterTokenFlow flow = new RegisterTokenFlow(context, pushInstance, null, new RegisterTokenCallback() {
            @Override
            public void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                // User id and token in the audit entry come from the returned token info and are
                // null when registration gives none; the old token goes in the metadata map.
                Map<String, Object> meta = new HashMap<>();
                meta.put("oldToken", oldToken);

                PushAuditLogger.log(FirebaseMessageReceiver.this,
                        LogLevel.INFO, "REGISTER",
                        "Update FCM token : " + result.getMessage(),
                        "FCM",
                        tokenInfo != null ? tokenInfo.getUserId() : null,
                        tokenInfo != null ? tokenInfo.getToken() : null,
                        meta,
                        result.getCause());
            }
        });

        // The flow is only built above; nothing is registered until this call.
        flow.execute();
    }
}
