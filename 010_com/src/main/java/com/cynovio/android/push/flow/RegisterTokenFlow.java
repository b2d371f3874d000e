/*
 * Registers the device's push token with the push server, first filling in a missing user id or
 * agreement from what the server already holds for the previous token. execute loads the user id
 * and the latest token from the push instance, adding the tenant suffix when a tenant is set. It
 * then calls requestToken directly, or first calls queryRegisteredToken, which runs queryTokenInfo
 * before requestToken. requestToken gets a token from the instance's push service, builds a
 * TokenRegisterRequest and sends it with PushTokenApi; on success the provider token is saved to
 * PushPreferences. The mutable fields are set by execute and read by these later callbacks, and
 * results reach the RegisterTokenCallback through notifyResult.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushTokenApi;
import com.cynovio.android.push.api.TokenQueryRequest;
import com.cynovio.android.push.api.TokenRegisterRequest;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.TimeZoneUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashMap;

/**
 * 1) Query the registered token information if the user id or agreement is unknown.
 * 2) Get a token from the push provider and register it with the push server.
 */
public final class RegisterTokenFlow implements TokenFlow {

    @NonNull
    final Context context;
    @NonNull
    final CynoVioPushInstance pushInstance;
    @NonNull
    private final RegisterTokenCallback callback;
    /**
     * Starts from the instance's or tenant's user id, may be filled from the server's token info,
     * and falls back to the device id in requestToken.
     */
    @Nullable
    String userId;
    /**
     * Given by the caller; when null it is taken from the server's token info, then from the
     * instance's latest agreement, then from the default agreement.
     */
    @Nullable
    CynoVioPushAgreement agreement;

    /**
     * Set only when the instance has a tenant; requestToken appends it to the new provider token.
     */
    @Nullable
    String tenantId;
    /**
     * Already carries the tenant suffix when a tenant is set, so it can be compared with the new
     * tenant token and sent as the old token.
     */
    @Nullable
    String latestToken;

    public RegisterTokenFlow(@NonNull Context context, @NonNull CynoVioPushInstance pushInstance,
                             @Nullable CynoVioPushAgreement agreement,
                             @NonNull RegisterTokenCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.agreement = agreement;
        this.callback = callback;
    }

    private void queryRegisteredToken() {
        queryTokenInfo(latestToken, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(@NonNull PushResult result, @Nullable final TokenInfo tokenInfo) {
                // A token that has never been registered is not treated as a failure here.
                if (result.isFailure() && result.getCode() != 105) {
                    notifyResult(result, null);
                } else {
                    // On the 105 path tokenInfo is null and nothing is copied; requestToken then
                    // fills the gaps with defaults. Server values never replace a non-empty user
                    // id or an agreement the caller passed in.
                    if (tokenInfo != null) {
                        if (TextUtil.isEmpty(userId)) {
                            userId = tokenInfo.getUserId();
                        }

                        if (agreement == null) {
                            agreement = tokenInfo.getAgreement();
                        }
                    }

                    requestToken();
                }
            }
        });
    }

    private void requestToken() {
        // Request new token to push provider.
        pushInstance.getService().requestToken(context, new RequestTokenCallback() {
            @Override
            public void onReceive(@NonNull PushResult result, @Nullable final String token) {
                // A provider failure is passed on unchanged. A "successful" result with an empty
                // token is logged the same way but reported as code 101.
                if (result.isFailure()) {
                    logError("GET_TOKEN", token,
                            "Failed to get a token with a push provider",
                            result.getMessage(), result.getCause());
                    notifyResult(result, null);
                } else if (TextUtil.isEmpty(token)) {
                    logError("GET_TOKEN", token,
                            "Failed to get a token with a push provider",
                            result.getMessage(), result.getCause());
                    notifyResult(new PushResult(101, "Token is null or empty"), null);
                } else {
                    // The device id is always sent as deviceId, and it also becomes the user id
                    // when none was found.
                    final String generatedUserId = evlara.DeviceIdUtils.getDeviceId(context);

                    // Example: provider token "abc" with tenant id "t1" becomes "abc#tenant=t1"
                    // for the server request.
                    String tenantToken = token;
                    if (tenantId != null) {
                        tenantToken = token + "#tenant=" + tenantId;
                    }

                    if (TextUtil.isEmpty(userId)) {
                        userId = generatedUserId;
                    }

                    if (agreement == null) {
                        CynoVioPushAgreement preAgreement = pushInstance.getLatestAgreement();
                        agreement = (preAgreement != null) ? preAgreement : CynoVioPushAgreement.defaultAgreement();
                    }

                    final CynoVioPushConfiguration configuration = pushInstance.getConfiguration();
                    final String pushType = pushInstance.getService().getPushType();
                    TokenRegisterRequest.Builder builder = TokenRegisterRequest.newBuilder(tenantToken)
                            .agreement(agreement)
                            .country(configuration.getCountry())
                            .language(configuration.getLanguage())
                            .deviceId(generatedUserId)
                            .pushType(pushType)
                            .timeZone(TimeZoneUtil.getId())
                            .userId(userId);

                    // The token may be refreshed over time.
                    // It verifies that refresh has occurred by comparing the current token and the latest token.
                    if (!TextUtil.isEmpty(latestToken) && !tenantToken.equals(latestToken)) {
                        // Records the refresh under the current userId, with the new and old
                        // tenant-form tokens.
                        traceTokenChange("REGISTER", tenantToken, latestToken, "Refresh a token");

                        // Pass the latest token so that the previous token is replaced.
                        builder.oldToken(latestToken);
                    }

                    final PushTokenApi pushApiService = new PushTokenApi(context,
                            configuration.getServiceType(), configuration.getServiceZone());

                    pushApiService.registerToken(configuration.getAppKey(), builder.build(),
                            new PushApiCallback<TokenInfo>() {
                                @Override
                                public void onSuccess(TokenInfo tokenInfo) {
                                    // Stores the raw provider token rather than tenantToken, under
                                    // the push type read from the service.
                                    PushPreferences.getPreferences(context)
                                            .putToken(context, pushType, token);

                                    notifyResult(PushResult.newSuccess(), tokenInfo);
                                }

                                @Override
                                public void onFailure(CynoVioPushException error) {
                                    // Registration failures always report 104; the server's code
                                    // is not passed through ErrorCodeMapper here.
                                    PushResult errorResult = new PushResult(
                                            104, error.getMessage(), error);
                                    notifyResult(errorResult, null);
                                }
                            });
                }
            }
        });
    }

    /**
     * An empty token returns 105 synchronously, with no network call. The token passed in is
     * latestToken, already in tenant form. For NOTIFICATION_HUB the flow's current userId is sent,
     * which execute has already resolved from the tenant, and the device id is used when it is
     * empty.
     */
    private void queryTokenInfo(@Nullable final String token, @NonNull final QueryTokenInfoCallback queryCallback) {
        if (TextUtils.isEmpty(token)) {
            queryCallback.onQuery(new PushResult(105,
                    "Token has never been registered."), null);
            return;
        }

        String pushType = pushInstance.getPushType();
        CynoVioPushConfiguration configuration = pushInstance.getConfiguration();

        String queryUserId = null;
        if ("NOTIFICATION_HUB".equals(configuration.getServiceType())) {
            queryUserId = userId;
            if (TextUtil.isEmpty(queryUserId)) {
                queryUserId = evlara.DeviceIdUtils.getDeviceId(context);
            }
        }

        final TokenQueryRequest tokenRequest = new TokenQueryRequest(token, pushType, queryUserId);
        final PushTokenApi pushApiService = new PushTokenApi(context,
                configuration.getServiceType(), configuration.getServiceZone());
        pushApiService.queryToken(configuration.getAppKey(), tokenRequest, new PushApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                queryCallback.onQuery(PushResult.newSuccess(), tokenInfo);
            }

            @Override
            public void onFailure(CynoVioPushException error) {
                int resultCode = ErrorCodeMapper.toResultCode(error.getCode());
                PushResult result = new PushResult(resultCode, error.getMessage(), error);
                queryCallback.onQuery(result, null);
            }
        });
    }


    /**
     * Every outcome of the flow reaches the caller through this method, posted with
     * UiThreadHelper.runOnUiThread.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final TokenInfo tokenInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, tokenInfo);
            }
        });
    }

    /**
     * Audit-trace helper that adds the instance's push type and the flow's current userId to the
     * entry.
     */
    final void traceTokenChange(@NonNull String action,
                                @Nullable String newToken,
                                @NonNull String oldToken, @NonNull String message) {
        String pushType = pushInstance.getPushType();
        PushAuditLogger.traceWithOldToken(context, action, message, pushType, userId, newToken, oldToken);
    }

    /**
     * Puts detailMessage into the attribute map that is logged at ERROR level with the push type,
     * userId and token.
     */
    final void logError(@NonNull String action, @Nullable String token, @NonNull String message,
                        @NonNull String detailMessage, @Nullable Throwable error) {
        String pushType = pushInstance.getPushType();
        HashMap userAttrs = new HashMap<>();
        userAttrs.put("detailMessage", detailMessage);
        PushAuditLogger.log(context, LogLevel.ERROR, action, message,
                pushType, userId, token, userAttrs, error);
    }

    @AnyThread
    @Override
    public void execute() {
        // Load configuration.
        userId = pushInstance.getUserId();
        latestToken = pushInstance.getLatestToken();

        CynoVioPushTenant tenant = pushInstance.getTenant();
        if (tenant != null) {
            tenantId = tenant.getId();
            // The tenant's user id replaces the instance's even when it is empty, and an empty
            // value forces the query step below.
            userId = tenant.getUserId();
            if (!TextUtils.isEmpty(latestToken)) {
                latestToken = latestToken + "#tenant=" + tenantId;
            }
        }

        // Request a token directly if the user id is not empty and the agreement is not null;
        // otherwise query the registered token information first.
        if (TextUtil.isEmpty(userId) || agreement == null) {
            queryRegisteredToken();
        } else {
            requestToken();
        }
    }
}
