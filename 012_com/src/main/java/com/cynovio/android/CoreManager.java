/*
 * Holds the process-wide SDK state in a lazily created singleton: the application context, the
 * project ID and service zones read from manifest metadata, and several identifiers. start must be
 * called first. It keeps the application context, begins activity tracking, reads the metadata,
 * and builds a CoreProcessor only when a project ID was found. The run ID is renewed once the
 * first activity exists, and each renewal activates the processor if one was built. Installation
 * and device IDs are cached in memory and persisted in encrypted preferences, while the session ID
 * lasts only for the process.
 */
package com.cynovio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.launching.LaunchingManager;
import com.cynovio.android.util.SecurePreferences;
import com.cynovio.android.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * The class that manages CynoVioSdk information.
 */
public class CoreManager {
    private static final String CORE_TAG = "CynoVioCore";

    private static final String PROJECT_ID_META_KEY = "com.pridalio.sdk.ToastProjectId";
    private static final String SERVICE_ZONE_META_KEY = "com.pridalio.sdk.launching.ServiceZone";
    private static final String COLLECTOR_ZONE_META_KEY = "com.pridalio.sdk.indicator.collector.ServiceZone";

    private static final String PREFERENCES_NAME = "com.pridalio.ToastCore.Preferences";
    private static final String INSTALLATION_ID_KEY = "com.pridalio.InstallationId";
    private static final String DEVICE_ID_KEY = "com.pridalio.DeviceId";

    /**
     * User IDs have been changed the event action.
     */
    public static final String USER_ID_CHANGED_ACTION = "com.cynovio.core.USER_ID_CHANGED";

    /**
     * Guards only userId. The synchronized ID getters use the instance monitor instead, so setting
     * the user ID does not wait on ID generation or preference access.
     */
    private final Object LOCK = new Object();

    /**
     * Holder idiom: the JVM creates INSTANCE on the first call to getInstance, exactly once and
     * thread-safely, without explicit locking.
     */
    private static class InstanceHolder {
        private static final CoreManager INSTANCE = new CoreManager();
    }

    // Core processor.
    @Nullable
    private CoreProcessor processor;

    // The application context.
    @Nullable
    private Context applicationContext;

    // The preferences.
    @Nullable
    private SecurePreferences preferences;

    // The Toast Project ID.
    @Nullable
    private String projectId;

    // The service zone that launch.
    @NonNull
    private ServiceZone launchingZone;

    // The service zone that collect.
    @NonNull
    private ServiceZone collectorZone;

    // The InstallationId.
    @Nullable
    private String installationId;

    // The SessionId.
    @Nullable
    private String sessionId;

    // The RunId.
    @Nullable
    private String runId;

    // The DeviceId.
    @Nullable
    private String deviceId;

    // The UserId.
    @Nullable
    private String userId;

    /**
     * Instance creation is prohibited.
     */
    private CoreManager() {
        // Both zones start as REAL so they are never null, even when the manifest omits them or
        // start is never called.
        launchingZone = collectorZone = ServiceZone.REAL;
    }

    /**
     * Returns the singleton instance.
     * @return The singleton instance.
     */
    public static CoreManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns {@link Context#getSharedPreferences(String, int)} encrypted.
     * @param context The Context
     * @return The Shared Preferences encrypted.
     */
    @NonNull
    private synchronized SecurePreferences getPreferences(@NonNull Context context) {
        // Created on first use under the instance monitor and then reused. getInstallationId and
        // getDeviceId hold the same monitor when they call this.
        if (preferences == null) {
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }

        return preferences;
    }

    /**
     * Tracks the activity lifecycle.
     * @param application The application.
     */
    private void trackActivities(Application application) {
        ActivityLifecycleTracker.startTracking(application);

        // If an activity has already been created when tracking starts, the run ID is renewed at
        // once. Otherwise a one-shot callback waits for the first onActivityCreated.
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            renewRunId();
        } else {
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
                    // The callback removes itself before renewing, so only the first created
                    // activity triggers a renewal, not every later one.
                    ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                    renewRunId();
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Renew the run ID.
     */
    private void renewRunId() {
        // Each renewal produces a new random UUID. The field is copied to a local so the null
        // check and the call see the same reference. When no processor exists, only the run ID
        // changes.
        runId = randomUuid();
        CoreProcessor processor = this.processor;
        if (processor != null) {
            processor.activate();
        }
    }

    /**
     * Returns the result of converting a random string to UUID.
     * @return The random string converted to UUID.
     */
    @NonNull
    private static String randomUuid() {
        // Random version-4 UUID in its standard 36-character string form of five hyphen-separated
        // hex groups.
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the manifest metadata.
     * @param context The context.
     */
    private void readMetaData(@NonNull Context context) {
        ApplicationInfo info;
        try {
            // A missing package entry or missing metadata bundle returns early and leaves every
            // field at its current value, so the zones stay REAL and projectId stays null.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }

        if (info == null || info.metaData == null) {
            return;
        }

        // Only String values are accepted; a value of any other type leaves projectId unchanged.
        Object projectId = info.metaData.get(PROJECT_ID_META_KEY);
        if (projectId instanceof String) {
            this.projectId = (String) projectId;
        }

        Object launchingZone = info.metaData.get(SERVICE_ZONE_META_KEY);
        Object collectorZone = info.metaData.get(COLLECTOR_ZONE_META_KEY);
        if (launchingZone instanceof String) {
            // REAL is passed to toServiceZone as the fallback for this zone string.
            this.launchingZone = ServiceZone.toServiceZone((String) launchingZone, ServiceZone.REAL);
        }
        if (collectorZone instanceof String) {
            this.collectorZone = ServiceZone.toServiceZone((String) collectorZone, ServiceZone.REAL);
        }
    }

    /**
     * Activates a manager.
     * @param context The context.
     */
    void start(@NonNull Context context) {
        // Only the application context is kept, so the singleton holds no Activity. The cast on
        // the next line relies on that context being the Application instance.
        applicationContext = context.getApplicationContext();

        trackActivities((Application) applicationContext);
        readMetaData(context);

        // Without a non-empty project ID no processor is built. Identifiers still work, but
        // setPolicies and run ID renewals then do nothing beyond their own fields.
        if (!TextUtil.isEmpty(projectId)) {
            processor = new CoreProcessor(context,
                new LaunchingManager(context, launchingZone, projectId),
                new IndicatorCollector(context, collectorZone));
        }
    }

    /**
     * Returns the context.
     * @return The context.
     */
    @NonNull
    public Context getContext() {
        // Non-null only after start has run; earlier callers get IllegalStateException.
        if (applicationContext != null) {
            return applicationContext;
        }

        throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
    }

    /**
     * Sets optional policies.
     * @param optionalPolicies The optional policies.
     */
    void setPolicies(@Nullable List<String> optionalPolicies) {
        // Local copy for a consistent null check. When no processor was built, the policies are
        // dropped.
        CoreProcessor processor = this.processor;
        if (processor != null) {
            processor.setOptionalPolicies(optionalPolicies);
        }
    }

    /**
     * Returns the Toast Project ID.
     * @return The Toast Project ID.
     */
    @Nullable
    public String getProjectId() {
        return projectId;
    }

    /**
     * Returns the current installation ID.
     * @param context The Context.
     * @return The current installation ID.
     */
    @NonNull
    public synchronized String getInstallationId(@NonNull Context context) {
        // On the first call, the stored value is read with a new random UUID as the default, and
        // the result is written back. A freshly generated ID is therefore persisted, and later
        // processes read the same one. The value is then served from memory.
        if (installationId == null) {
            SecurePreferences preferences = getPreferences(context);
            installationId = preferences.getString(INSTALLATION_ID_KEY, randomUuid());
            preferences.putString(INSTALLATION_ID_KEY, installationId);
        }

        return installationId;
    }

    /**
     * Returns the sessionId.
     * @return The sessionId.
     */
    @NonNull
    public synchronized String getSessionId() {
        // Never persisted, so each process gets one new UUID that stays constant until the process
        // ends.
        if (sessionId == null) {
            sessionId = randomUuid();
        }

        return sessionId;
    }

    /**
     * Returns the runId.
     * @return The runId.
     */
    @Nullable
    public String getRunId() {
        // Null until renewRunId has run, which happens only once an activity has been created
        // after start.
        return runId;
    }

    /**
     * Returns the device ID.
     * @param context The Context.
     * @return The device ID.
     */
    @NonNull
    public synchronized String getDeviceId(@NonNull Context context) {
        // Lookup order is memory, then stored value, then a name-based UUID (MD5, version 3) from
        // the UTF-8 bytes of the Android ID. The same Android ID therefore always yields the same
        // device ID, even after storage is cleared. A random UUID is used only when the Android ID
        // is empty or the encoding fails. Whichever value is chosen is stored.
        if (deviceId == null) {
            SecurePreferences preferences = getPreferences(context);
            deviceId = preferences.getString(DEVICE_ID_KEY);
            if (deviceId == null) {
                String androidId = DeviceInfo.getAndroidId(context);
                UUID uuid = null;
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (uuid == null) {
                    deviceId = randomUuid();
                } else {
                    deviceId = uuid.toString();
                }
                preferences.putString(DEVICE_ID_KEY, deviceId);
            }
        }

        return deviceId;
    }

    /**
     * Sets the custom user ID.
     * @param userId The custom user ID.
     */
    public void setUserId(@Nullable String userId) {
        synchronized (LOCK) {
            // The broadcast is sent only when the value changes. TextUtils.equals treats two nulls
            // as equal, so setting null twice broadcasts once. A change needs start to have run,
            // because getContext throws otherwise.
            if (!TextUtils.equals(this.userId, userId)) {
                this.userId = userId;
                Intent intent = new Intent(USER_ID_CHANGED_ACTION);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns the custom user ID.
     * @return The custom user ID.
     */
    @Nullable
    public String getUserId() {
        // Reads under the same lock as setUserId, so a reader sees the latest assignment.
        synchronized (LOCK) {
            return userId;
        }
    }
}
