package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushApiResultCode;
import com.cynovio.android.push.api.PushTokenApi;
import com.cynovio.android.push.api.UserTagIds;
import com.cynovio.android.push.flow.QueryTokenInfoFlow;
import com.cynovio.android.push.flow.RegisterTokenFlow;
import com.cynovio.android.push.flow.UnregisterTokenFlow;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.util.TextUtil;

import java.util.Set;

/**
 * Push, as an app calls it:
 * <pre>
 *  CynoVioPush.initialize("FCM", new CynoVioPushConfiguration.Builder(context, appKey).build());
 *  CynoVioPush.registerToken(context, CynoVioPushAgreement.newBuilder(true).build(), callback);
 * </pre>
 * The token calls answer on the UI thread; the user tag calls answer on a worker thread. The user
 * id is the one set with {@link CynoVioSdk#setUserId(String)}, or the tenant's.
 */
public final class CynoVioPush {
    private static final String TAG = "CynoVioPush";

    @Nullable
    private static volatile CynoVioPushInstance instance;

    private CynoVioPush() {
    }

    /**
     * Starts push with the provider of the push type ("FCM", "ADM") and keeps the configuration in
     * the preferences. A provider that can't be used here is logged and push stays as it was.
     */
    public static synchronized void initialize(@NonNull String pushType,
                                               @NonNull CynoVioPushConfiguration configuration) {
        try {
            instance = CynoVioPushInstance.newInstance(pushType, configuration);
        } catch (IllegalArgumentException e) {
            PushLog.e(TAG, "Failed to initialize push: " + e.getMessage(), e);
            return;
        }
        PushPreferences.getPreferences(configuration.getContext()).putConfiguration(configuration);
    }

    /**
     * @deprecated Use {@link #initialize(String, CynoVioPushConfiguration)}.
     */
    @Deprecated
    public static void initialize(@NonNull PushProvider provider, @NonNull CynoVioPushConfiguration configuration) {
        initialize(provider.getPushType(), configuration);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Registers later tokens as the tenant's ("token#tenant=id", under the tenant's user id); null
     * ends it.
     */
    public static void setTenant(@Nullable CynoVioPushTenant tenant) {
        requireInstance().setTenant(tenant);
    }

    public static void registerToken(@NonNull Context context, @NonNull RegisterTokenCallback callback) {
        registerToken(context, null, callback);
    }

    /**
     * Registers the provider's token with the agreement; a null agreement keeps the registered one.
     */
    public static void registerToken(@NonNull Context context, @Nullable CynoVioPushAgreement agreement,
                                     @NonNull final RegisterTokenCallback callback) {
        final CynoVioPushInstance pushInstance = requireInstance();
        new RegisterTokenFlow(context, pushInstance, agreement, new RegisterTokenCallback() {
            @Override
            public void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                if (tokenInfo != null) {
                    pushInstance.setLatestAgreement(tokenInfo.getAgreement());
                }
                callback.onRegister(result, tokenInfo);
            }
        }).execute();
    }

    public static void queryTokenInfo(@NonNull Context context, @NonNull QueryTokenInfoCallback callback) {
        new QueryTokenInfoFlow(context, requireInstance(), callback).execute();
    }

    /**
     * Unregisters the latest token; once done, it is no longer kept.
     */
    public static void unregisterToken(@NonNull final Context context, @NonNull final UnregisterTokenCallback callback) {
        final CynoVioPushInstance pushInstance = requireInstance();
        new UnregisterTokenFlow(context, pushInstance, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(@NonNull PushResult result, @Nullable String token) {
                if (result.isSuccess() && token != null) {
                    PushPreferences.getPreferences(context).putToken(context, pushInstance.getPushType(), null);
                }
                callback.onUnregister(result, token);
            }
        }).execute();
    }

    /**
     * Replaces the user's tags. The notification hub has no tags and answers -7.
     */
    public static void setUserTags(@NonNull Context context, @Nullable Set<String> tags,
                                   @NonNull PushApiCallback<Set<String>> callback) {
        UserTagIds request = userTagIds(tags, callback);
        if (request != null) {
            tokenApi(context).setTags(requireInstance().getConfiguration().getAppKey(), request, callback);
        }
    }

    public static void addUserTags(@NonNull Context context, @NonNull Set<String> tags,
                                   @NonNull PushApiCallback<Set<String>> callback) {
        UserTagIds request = userTagIds(tags, callback);
        if (request != null) {
            tokenApi(context).addTags(requireInstance().getConfiguration().getAppKey(), request, callback);
        }
    }

    public static void getUserTags(@NonNull Context context, @NonNull PushApiCallback<Set<String>> callback) {
        UserTagIds request = userTagIds(null, callback);
        if (request != null) {
            tokenApi(context).getTags(requireInstance().getConfiguration().getAppKey(), request, callback);
        }
    }

    public static void removeUserTags(@NonNull Context context, @NonNull Set<String> tags,
                                      @NonNull PushApiCallback<Set<String>> callback) {
        UserTagIds request = userTagIds(tags, callback);
        if (request != null) {
            tokenApi(context).removeTags(requireInstance().getConfiguration().getAppKey(), request, callback);
        }
    }

    @NonNull
    private static PushTokenApi tokenApi(@NonNull Context context) {
        CynoVioPushConfiguration configuration = requireInstance().getConfiguration();
        return new PushTokenApi(context, configuration.getServiceType(), configuration.getServiceZone());
    }

    /**
     * The tags of the current user; without a user id the callback gets INVALID_REQUEST and null is
     * returned.
     */
    @Nullable
    private static UserTagIds userTagIds(@Nullable Set<String> tags, @NonNull PushApiCallback<Set<String>> callback) {
        CynoVioPushInstance pushInstance = requireInstance();
        CynoVioPushTenant tenant = pushInstance.getTenant();
        String userId = tenant != null ? tenant.getUserId() : pushInstance.getUserId();
        if (TextUtil.isEmpty(userId)) {
            callback.onFailure(new CynoVioPushException(PushApiResultCode.INVALID_REQUEST, "User id is not set.", null));
            return null;
        }
        return new UserTagIds(userId, tags);
    }

    /**
     * The instance, with the SDK's current user id.
     */
    @NonNull
    private static CynoVioPushInstance requireInstance() {
        CynoVioPushInstance pushInstance = instance;
        if (pushInstance == null) {
            throw new IllegalStateException("Push is not initialized: call CynoVioPush.initialize first.");
        }
        pushInstance.setUserId(CynoVioSdk.getUserId());
        return pushInstance;
    }
}
