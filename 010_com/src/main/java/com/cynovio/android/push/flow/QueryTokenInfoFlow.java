/*
 * Looks up what the push server holds for the instance's most recently registered token and hands
 * the outcome to a QueryTokenInfoCallback. execute reads the latest token, tenant and
 * configuration from the push instance, builds a TokenQueryRequest, and sends it with
 * PushTokenApi.queryToken. The early exit for a missing token and the server's answer both leave
 * through notifyResult. Server failures are turned into result codes by ErrorCodeMapper, so code
 * 105 can mean a token that is missing locally or one of the server's not-found codes.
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
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushTokenApi;
import com.cynovio.android.push.api.TokenQueryRequest;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

public final class QueryTokenInfoFlow implements TokenFlow {
    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushInstance pushInstance;
    @NonNull
    private final QueryTokenInfoCallback callback;

    public QueryTokenInfoFlow(@NonNull Context context, @NonNull CynoVioPushInstance pushInstance,
                              @NonNull QueryTokenInfoCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.callback = callback;
    }

    /**
     * Routes the callback through UiThreadHelper.runOnUiThread, so the caller is not called
     * directly from the thread that execute or the API callback runs on.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final TokenInfo tokenInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(result, tokenInfo);
            }
        });
    }

    @AnyThread
    @Override
    public void execute() {
        CynoVioPushConfiguration configuration = pushInstance.getConfiguration();
        String pushType = pushInstance.getPushType();

        // Check token information
        if (TextUtils.isEmpty(pushInstance.getLatestToken())) {
            // No server call is made without a stored token. Code 105 is the same code
            // ErrorCodeMapper gives for server codes 40401 and 404000, so callers can handle both
            // cases the same way.
            notifyResult(
                    new PushResult(105, "Token has never been registered."),
                    null);
            return;
        }

        CynoVioPushTenant tenant = pushInstance.getTenant();

        String latestToken;
        // With a tenant the token gets a suffix: token "abc" with tenant id "t1" is sent as
        // "abc#tenant=t1". RegisterTokenFlow builds the same form when it registers.
        if (tenant != null) {
            latestToken = pushInstance.getLatestToken() + "#tenant=" + tenant.getId();
        } else {
            latestToken = pushInstance.getLatestToken();
        }

        String userId = null;
        // A user id is only sent for the NOTIFICATION_HUB service type; otherwise it stays null.
        // The tenant's user id replaces the instance's even when it is empty, and the device id is
        // the last fallback.
        if ("NOTIFICATION_HUB".equals(configuration.getServiceType())) {
            userId = pushInstance.getUserId();
            if (tenant != null) {
                userId = tenant.getUserId();
            }

            // Create a new user id if not exist.
            if (TextUtil.isEmpty(userId)) {
                userId = evlara.DeviceIdUtils.getDeviceId(context);
            }
        }

        final TokenQueryRequest tokenRequest = new TokenQueryRequest(latestToken, pushType, userId);
        final PushTokenApi pushApiService = new PushTokenApi(context,
                configuration.getServiceType(), configuration.getServiceZone());
        pushApiService.queryToken(configuration.getAppKey(), tokenRequest, new PushApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                notifyResult(PushResult.newSuccess(), tokenInfo);
            }

            @Override
            public void onFailure(CynoVioPushException error) {
                // Failures keep the original exception as the cause, while the code is narrowed to
                // 105 or 104.
                int resultCode = ErrorCodeMapper.toResultCode(error.getCode());
                PushResult result = new PushResult(resultCode, error.getMessage(), error);
                notifyResult(result, null);
            }
        });
    }
}
