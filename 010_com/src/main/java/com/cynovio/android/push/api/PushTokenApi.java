/*
 * Runs token and user-tag operations against the push server off the calling thread and reports
 * each outcome through a PushApiCallback. Each public method only posts a task to the executor
 * made in the constructor; the matching do method then builds a fresh PushClient for the app key,
 * calls it, converts the result and invokes the callback on the executor's thread. A
 * PushApiException from the client is recorded through PushAuditLogger and handed on as a
 * CynoVioPushException with the same code and message. serviceType and serviceZone are fixed per
 * instance and decide which client every call uses.
 */
package com.cynovio.android.push.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.client.PushClient;
import com.cynovio.android.push.api.client.PushClients;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.concurrent.NamedExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class PushTokenApi {
    private static final String TAG = "nncic";

    @NonNull
    private final Context context;
    @NonNull
    private final Executor executor;
    /**
     * Compared with "NOTIFICATION_HUB" in createClient; any other value selects the plain push
     * client.
     */
    @NonNull
    private final String serviceType;
    @NonNull
    private final ServiceZone serviceZone;

    /**
     * Uses ServiceZone.REAL as the zone.
     */
    public PushTokenApi(@NonNull Context context, @NonNull String serviceType) {
        this(context, serviceType, ServiceZone.REAL);
    }

    public PushTokenApi(@NonNull Context context, @NonNull String serviceType, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.serviceType = serviceType;
        this.serviceZone = serviceZone;
        // Created once per instance and used by every public method, so all requests of one
        // instance go through this executor.
        this.executor = new NamedExecutor("push-api").getExecutor();
    }

    /**
     * Returns at once; the callback runs later on the executor's thread, so callers updating UI
     * must move back to the main thread themselves.
     */
    public void registerToken(@NonNull String appKey, @NonNull TokenRegisterRequest registerRequest,
                              @NonNull PushApiCallback<TokenInfo> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRegister(appKey, registerRequest, callback);
            }
        });
    }

    private void doRegister(@NonNull String appKey, @NonNull TokenRegisterRequest registerRequest,
                            @NonNull PushApiCallback<TokenInfo> callback) {
        // A new client is made on every call from the given app key, so different app keys can be
        // used on one instance without extra state.
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String pushType = registerRequest.getPushType();
        final String token = registerRequest.getToken();
        final String oldToken = registerRequest.getOldToken();
        final String userId = registerRequest.getUserId();
        final CynoVioPushAgreement agreement = registerRequest.getAgreement();
        // The agreement is flattened into three booleans because the client's registerToken takes
        // them as separate arguments.
        final boolean notification = agreement.allowNotifications();
        final boolean advertisement = agreement.allowAdvertisements();
        final boolean nightAdvertisement = agreement.allowNightAdvertisements();
        final String timeZone = registerRequest.getTimeZone();
        final String country = registerRequest.getCountry();
        final String language = registerRequest.getLanguage();
        final String deviceId = registerRequest.getDeviceId();

        try {
            // The server's PushTokenInfo is mapped by toTokenInfo, so the returned agreement holds
            // the server's three flags as returned.
            callback.onSuccess(toTokenInfo(
                    client.registerToken(pushType, token, oldToken, userId, notification, advertisement,
                            nightAdvertisement, timeZone, country, language, deviceId)
            ));
        } catch (PushApiException exception) {
            // The full request, including oldToken when present, is logged as JSON alongside the
            // exception.
            traceError("REGISTER", pushType, token, null, registerRequest.toString(), null,
                    "Failed to register token: " + exception.getMessage(), exception);

            // The result code is kept, so callers can compare it with PushApiResultCode values
            // such as INVALID_TOKEN.
            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    public void queryToken(@NonNull String appKey, @NonNull TokenQueryRequest queryRequest,
                           @NonNull PushApiCallback<TokenInfo> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doQuery(appKey, queryRequest, callback);
            }
        });
    }

    private void doQuery(@NonNull String appKey, @NonNull TokenQueryRequest queryRequest,
                         @NonNull PushApiCallback<TokenInfo> callback) {
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String pushType = queryRequest.getPushType();
        final String userId = queryRequest.getUserId();
        // May be null, since TokenQueryRequest allows it, and is passed to the client as is.
        final String token = queryRequest.getToken();

        try {
            callback.onSuccess(toTokenInfo(
                    client.fetchTokenDetails(pushType, userId, token)
            ));
        } catch (PushApiException exception) {
            traceError("QUERY", pushType, token, null, queryRequest.toString(), null,
                    "Failed to query token info: " + exception.getMessage(), exception);

            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    public void unregisterToken(@NonNull String appKey, @NonNull PushToken queryRequest,
                                @NonNull PushApiCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doUnregister(appKey, queryRequest, callback);
            }
        });
    }

    private void doUnregister(@NonNull String appKey, @NonNull PushToken queryRequest,
                              @NonNull PushApiCallback<String> callback) {
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String pushType = queryRequest.getPushType();
        final String token = queryRequest.getToken();

        try {
            // Success is reported with the token that was sent, not with any server data.
            client.unregisterToken(pushType, token);

            callback.onSuccess(token);
        } catch (PushApiException exception) {
            traceError("UNREGISTER", queryRequest.getPushType(), queryRequest.getToken(), null, queryRequest.toString(), null,
                    "Failed to unregister token: " + exception.getMessage(), exception);

            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    /**
     * All tag operations share one shape: post to the executor, send the user id, and on success
     * report the request's own set rather than a server result.
     */
    public void setTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                        @NonNull PushApiCallback<Set<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doSetTags(appKey, tagRequest, callback);
            }
        });
    }

    private void doSetTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                           @NonNull PushApiCallback<Set<String>> callback) {
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String userId = tagRequest.getUserId();
        Set<String> tags = tagRequest.getTagIds();
        // A null tag set is sent as an empty list, while the callback still receives the original
        // set, which may be null.
        List<String> list = tags == null ? new ArrayList<String>() : new ArrayList<String>(tags);

        try {
            client.updateTagIds(userId, list);
            // Success only means the client call did not throw; the tags passed back are the
            // caller's own.
            callback.onSuccess(tags);
        } catch (PushApiException exception) {
            traceTagError(null, tagRequest, null,
                    "Failed to set tags with push server: " + exception.getMessage(), exception);

            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    public void addTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                        @NonNull PushApiCallback<Set<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doAddTags(appKey, tagRequest, callback);
            }
        });
    }

    private void doAddTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                           @NonNull PushApiCallback<Set<String>> callback) {
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String userId = tagRequest.getUserId();
        Set<String> tags = tagRequest.getTagIds();
        // Same null-to-empty-list handling as doSetTags; only the client method differs.
        List<String> list = tags == null ? new ArrayList<String>() : new ArrayList<String>(tags);

        try {
            client.createTagIds(userId, list);
            callback.onSuccess(tags);
        } catch (PushApiException exception) {
            traceTagError(null, tagRequest, null,
                    "Failed to add tags with push server: " + exception.getMessage(), exception);

            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    public void getTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                        @NonNull PushApiCallback<Set<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doGetTags(appKey, tagRequest, callback);
            }
        });
    }

    /**
     * Ignores any tag ids in the request and sends only the user id.
     */
    private void doGetTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                           @NonNull PushApiCallback<Set<String>> callback) {
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String userId = tagRequest.getUserId();

        try {
            // The server list becomes a HashSet, so duplicates collapse and order is lost; e.g.
            // ["a", "b", "a"] reaches the callback as {a, b}.
            List<String> tags = client.fetchTagIds(userId);

            callback.onSuccess(new HashSet<>(tags));
        } catch (PushApiException exception) {
            traceTagError(null, tagRequest, null,
                    "Failed to get tags with push server: " + exception.getMessage(), exception);

            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    public void removeTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                           @NonNull PushApiCallback<Set<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRemoveTags(appKey, tagRequest, callback);
            }
        });
    }

    private void doRemoveTags(@NonNull String appKey, @NonNull UserTagIds tagRequest,
                              @NonNull PushApiCallback<Set<String>> callback) {
        final PushClient client = createClient(appKey, serviceType, serviceZone);

        final String userId = tagRequest.getUserId();
        Set<String> tags = tagRequest.getTagIds();
        // Same null-to-empty-list handling as doSetTags, sent through deleteTagIds.
        List<String> list = tags == null ? new ArrayList<String>() : new ArrayList<String>(tags);

        try {
            client.deleteTagIds(userId, list);
            callback.onSuccess(tags);
        } catch (PushApiException exception) {
            traceTagError(null, tagRequest, null,
                    "Failed to remove tags with push server: " + exception.getMessage(), exception);

            callback.onFailure(new CynoVioPushException(exception.getCode(), exception.getMessage(), exception));
        }
    }

    @NonNull
    private static PushClient createClient(@NonNull String appKey, @NonNull String serviceType,
                                           @NonNull ServiceZone serviceZone) {
        // Constant-first equals avoids a NullPointerException when serviceType is null; e.g.
        // "NOTIFICATION_HUB" gives the notification hub client and any other string the plain push
        // client.
        return "NOTIFICATION_HUB".equals(serviceType)
                ? PushClients.createNotificationHubClient(appKey, serviceZone)
                : PushClients.createPushClient(appKey, serviceZone);
    }

    /**
     * Logs under the given action name (REGISTER, QUERY or UNREGISTER) with the request JSON, the
     * message and the throwable.
     */
    private void traceError(@NonNull String action, @NonNull String pushType, @Nullable String token,
                            @NonNull String url, @NonNull String requestJson, @Nullable String responseJson,
                            @NonNull String message, @Nullable Throwable throwable) {
        // The user id comes from CynoVioSdk's global state, not from the request's userId.
        PushAuditLogger.traceErrorWithRequest(context, action, message, pushType, CynoVioSdk.getUserId(),
                token, url, requestJson, responseJson, throwable);
    }

    /**
     * Unlike traceError, the logged user id is the one in the tag request, no push type or token
     * is recorded, and the action is always "USER_TAG".
     */
    private void traceTagError(@NonNull String url, @NonNull UserTagIds tagRequest, @Nullable String responseJson,
                               @NonNull String message, @Nullable Throwable throwable) {
        PushAuditLogger.traceErrorWithRequest(context, "USER_TAG", message, null, tagRequest.getUserId(),
                null, url, tagRequest.toString(), responseJson, throwable);
    }

    @VisibleForTesting
    @NonNull
    static TokenInfo toTokenInfo(@NonNull PushTokenInfo tokenDetails) {
        return new TokenInfo(
                tokenDetails.getPushType(),
                tokenDetails.getToken(),
                tokenDetails.getUserId(),
                tokenDetails.getCountryCode(),
                tokenDetails.getLanguageCode(),
                tokenDetails.getTimeZone(),
                tokenDetails.isNotificationAgreement(),
                tokenDetails.isAdAgreement(),
                tokenDetails.isNightAdAgreement(),
                tokenDetails.getActivatedDate());
    }
}
