package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.internal.PushPreferences;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Push for one app key: its configuration, the push provider's service and the state the token
 * flows read (user id, tenant, last agreement; the latest token is the one kept in preferences).
 */
public class CynoVioPushInstance {
    /**
     * The provider service of each push type, made by its (Context) constructor.
     */
    static final Map<String, String> SERVICE_CLASSES = new HashMap<>();

    static {
        SERVICE_CLASSES.put("FCM", "com.cynovio.android.push.fcm.FirebasePushService");
        SERVICE_CLASSES.put("ADM", "com.cynovio.android.push.adm.AmazonPushService");
    }

    private static final Map<String, CynoVioPushInstance> INSTANCES = new HashMap<>();

    @NonNull
    private final String pushType;
    @NonNull
    private final CynoVioPushConfiguration configuration;
    @NonNull
    private final PushService service;
    @Nullable
    private volatile String userId;
    @Nullable
    private volatile CynoVioPushTenant tenant;
    @Nullable
    private volatile CynoVioPushAgreement latestAgreement;

    private CynoVioPushInstance(@NonNull String pushType, @NonNull CynoVioPushConfiguration configuration,
                                @NonNull PushService service) {
        this.pushType = pushType;
        this.configuration = configuration;
        this.service = service;
    }

    @Nullable
    public static synchronized CynoVioPushInstance getInstance(@NonNull String appKey) {
        return INSTANCES.get(appKey);
    }

    /**
     * Makes the provider's service and keeps the new instance for the configuration's app key.
     *
     * @throws IllegalArgumentException if the push type has no service here, or the service can't
     *                                  be made (e.g. ADM on a device without it)
     */
    @NonNull
    public static synchronized CynoVioPushInstance newInstance(@NonNull String pushType,
                                                               @NonNull CynoVioPushConfiguration configuration) {
        String className = SERVICE_CLASSES.get(pushType);
        if (className == null) {
            throw new IllegalArgumentException("Unknown push type: " + pushType);
        }
        PushService service;
        try {
            service = (PushService) Class.forName(className)
                    .getConstructor(Context.class)
                    .newInstance(configuration.getContext());
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot use " + pushType + ": " + e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("No push service for " + pushType + " (" + className + ")", e);
        }
        CynoVioPushInstance instance = new CynoVioPushInstance(pushType, configuration, service);
        INSTANCES.put(configuration.getAppKey(), instance);
        return instance;
    }

    @NonNull
    public CynoVioPushConfiguration getConfiguration() {
        return configuration;
    }

    @NonNull
    public PushService getService() {
        return service;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    /**
     * The token last registered for this push type, without the tenant suffix.
     */
    @Nullable
    public String getLatestToken() {
        Context context = configuration.getContext();
        return PushPreferences.getPreferences(context).getToken(context, pushType);
    }

    @Nullable
    public CynoVioPushAgreement getLatestAgreement() {
        return latestAgreement;
    }

    void setLatestAgreement(@Nullable CynoVioPushAgreement latestAgreement) {
        this.latestAgreement = latestAgreement;
    }

    @Nullable
    public CynoVioPushTenant getTenant() {
        return tenant;
    }

    void setTenant(@Nullable CynoVioPushTenant tenant) {
        this.tenant = tenant;
    }
}
