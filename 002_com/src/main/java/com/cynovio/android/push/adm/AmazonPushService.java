/*
 * Provides ADM as a push service. The constructor checks that ADM is loadable and the manifest is
 * valid, throwing IllegalAccessException otherwise, then starts registration if no registration ID
 * exists yet. requestToken answers at once from a stored ID, or queues its callback in
 * PendingTokenRequests and asks ADM to register. The message handlers later deliver the outcome to
 * that queue.
 */
package com.cynovio.android.push.adm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushService;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;

public class AmazonPushService extends PushService {

    private static final String logTag = "AmazonPushService";

    @NonNull
    private final ADM admClient;

    public AmazonPushService(@NonNull Context context) throws IllegalAccessException {
        super(context);

        // Analytics setup and usage logging run before the availability check, so they happen even
        // when construction then throws.
        CynoVioPushAnalytics.initialize(context);
        SdkUsageAudit.logUsage(context, "push-adm");
        if (AdmAvailability.admAvailable) {
            try {
                ADMManifest.checkManifestAuthoredProperly(context);
            } catch (Exception e) {
                // Any manifest validation error is rethrown as the constructor's one declared
                // checked exception, keeping only its message.
                throw new IllegalAccessException(e.getMessage());
            }

            admClient = new ADM(context);
            if (admClient.getRegistrationId() == null) {
                admClient.startRegister();
            }
        } else {
            throw new IllegalAccessException("ADM is unavailable.");
        }
    }

    @NonNull
    @Override
    public String getPushType() {
        return "ADM";
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull RequestTokenCallback callback) {
        String token = admClient.getRegistrationId();
        if (token != null) {
            callback.onReceive(PushResult.newSuccess(), token);
        } else {
            // The callback is queued before registration starts, so a result arriving through the
            // handler finds it waiting.
            PendingTokenRequests.getInstance().addCallback(callback);
            admClient.startRegister();
        }
    }
}
