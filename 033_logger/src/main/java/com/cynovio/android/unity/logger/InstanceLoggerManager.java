package com.cynovio.android.unity.logger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.unity.core.UnityLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Instance logger manager.
 */
public class InstanceLoggerManager {

    /**
     * Tag used for this class's error log lines.
     */
    private static final String TAG = InstanceLoggerManager.class.getSimpleName();

    /**
     * Loggers created or adopted through this bridge, keyed by project key. The log actions look
     * loggers up only in this map.
     */
    private Map<String, Logger> mLoggerMap = new HashMap<>();

    /**
     * The type Singleton holder.
     */
    private static class Singleton {
        /**
         * Built the first time Singleton is touched, which is the first getInstance() call. JVM
         * class initialisation makes that creation happen once.
         */
        static final InstanceLoggerManager INSTANCE = new InstanceLoggerManager();
    }

    /**
     * Thread-Safe, Lazy-Loading, High-Performance Singleton for Java
     */
    public static InstanceLoggerManager getInstance() {
        return InstanceLoggerManager.Singleton.INSTANCE;
    }

    private InstanceLoggerManager() {
    }

    /**
     * Create logger boolean.
     *
     * @param context the context
     * @param projectKey the project key
     * @param settings the settings
     * @param serviceZone the service zone
     * @return the boolean
     */
    public boolean createLogger(@NonNull Context context, @NonNull String projectKey, @NonNull LoggerSettings settings, @NonNull ServiceZone serviceZone) {
        // A key already registered here is refused rather than replaced, so the existing logger
        // stays in use.
        if(mLoggerMap.containsKey(projectKey)) {
            UnityLog.e(TAG, "there are already projectKey("+ projectKey +")");
            return false;
        }
        // A logger the native SDK already holds for this key is adopted and reported as success.
        // The given settings and zone are not applied to it.
        if(LoggerManager.getInstance().hasLogger(projectKey)) {
            Logger logger = LoggerManager.getInstance().getLogger(projectKey);
            mLoggerMap.put(projectKey, logger);
            return true;
        }

        LoggerConfiguration configuration = new LoggerConfiguration.Builder()
                .setAppKey(projectKey)
                .setServiceZone(serviceZone)
                .setSettings(settings)
                .build();

        Logger logger = LoggerManager.getInstance().newLogger(context, configuration);
        if (logger != null) {
            mLoggerMap.put(projectKey, logger);
        }
        return (logger != null);
    }

    /**
     * Gets logger.
     *
     * @param projectKey the project key
     * @return the logger
     */
    @Nullable
    public Logger getLogger(@NonNull String projectKey) {
        // Returns null for a project key never registered through createLogger.
        if(!mLoggerMap.containsKey(projectKey)) {
            return null;
        }

        return mLoggerMap.get(projectKey);
    }

}
