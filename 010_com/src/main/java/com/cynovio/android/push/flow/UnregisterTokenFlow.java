/*
 * Removes the instance's latest push token from the push server and hands the outcome to an
 * UnregisterTokenCallback. execute builds a PushToken from the push type and the latest token,
 * adding the tenant suffix when a tenant is set, and sends it with PushTokenApi.unregisterToken.
 * Only failures are written to the audit log through logError. Both the early exit and the
 * server's answer are delivered through notifyResult.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.UnregisterTokenCallback;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushTokenApi;
import com.cynovio.android.push.api.PushToken;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.util.UiThreadHelper;

public final class UnregisterTokenFlow implements TokenFlow {
    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushInstance pushInstance;
    @NonNull
    private final UnregisterTokenCallback callback;

    public UnregisterTokenFlow(@NonNull Context context, @NonNull CynoVioPushInstance pushInstance,
                               @NonNull UnregisterTokenCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.callback = callback;
    }

    /**
     * Posts the callback with UiThreadHelper.runOnUiThread. On success latestToken is the string
     * the server returned; otherwise it is null.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final String latestToken) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(result, latestToken);
            }
        });
    }

    /**
     * Writes an audit error entry with the instance's push type and no extra attributes.
     */
    private void logError(@NonNull String action, @Nullable String userId, @Nullable String token,
                          @NonNull String message, @Nullable Throwable error) {
        PushAuditLogger.traceError(context, action, message, pushInstance.getPushType(), userId, token, null, error);
    }

    @AnyThread
    @Override
    public void execute() {
        CynoVioPushConfiguration configuration = pushInstance.getConfiguration();

        // Check token information
        if (TextUtils.isEmpty(pushInstance.getLatestToken())) {
            // An empty stored token is not treated as an error: it is reported with code 0 and no
            // server call is made.
            notifyResult(new PushResult(0, "Already a token has been unregistered."), null);
            return;
        }

        final CynoVioPushTenant tenant = pushInstance.getTenant();

        String latestToken;
        // Uses the same tenant form as registration, e.g. "abc#tenant=t1", so the server finds the
        // tenant's entry.
        if (tenant != null) {
            latestToken = pushInstance.getLatestToken() + "#tenant=" + tenant.getId();
        } else {
            latestToken = pushInstance.getLatestToken();
        }

        final PushToken request = new PushToken(pushInstance.getPushType(), latestToken);
        final PushTokenApi pushApiService = new PushTokenApi(context,
                configuration.getServiceType(), configuration.getServiceZone());
        pushApiService.unregisterToken(configuration.getAppKey(), request, new PushApiCallback<String>() {
            @Override
            public void onSuccess(String token) {
                notifyResult(PushResult.newSuccess(), token);
            }

            @Override
            public void onFailure(CynoVioPushException error) {
                // Failures always report 104. The log entry uses the instance's user id, not the
                // tenant's, together with the tenant-form token that was sent.
                PushResult errorResult = new PushResult(104, error.getMessage(), error);

                logError("UNREGISTER", pushInstance.getUserId(), latestToken,
                        "Failed to unregister token.", error);

                notifyResult(errorResult, null);
            }
        });
    }
}
