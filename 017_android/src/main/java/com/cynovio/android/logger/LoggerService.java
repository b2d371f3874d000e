/*
 * Binds one Logger, found or made per app key, to crash reporting. The constructor installs a
 * listener that sends outcomes of crash-type entries to the crash logger and all other outcomes to
 * an optional external listener. When crash reporting is enabled, it also starts a session
 * generator, a crash logger and one or two crash reporters. Handled exceptions are turned into a
 * base64 device dump plus the current session id and are logged through the same Logger.
 * crashLogger, reporters and sessionManager stay null when crash reporting is off, and the methods
 * that use them check for that.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.crash.CrashDataAdapter;
import com.cynovio.android.crash.CrashLogger;
import com.cynovio.android.crash.CrashReporter;
import com.cynovio.android.crash.DeviceInfoDumpCreator;
import com.cynovio.android.crash.AndroidDeviceInfoProvider;
import com.cynovio.android.crash.DumpCreator;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.crash.HandledExceptionLog;
import com.cynovio.android.crash.NhnCrashLogger;
import com.cynovio.android.crash.UncaughtExceptionReporter;
import com.cynovio.android.crash.ndk.NativeCrashReporter;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.crash.session.SessionLogEntry;
import com.cynovio.android.crash.session.SessionIdGenerator;

import java.util.Map;

class LoggerService {

    private static final String LOGGER_SERVICE_TAG = "CynoVioLoggerService";

    /**
     * Boolean application meta-data key; when it is absent or false, only the uncaught-exception
     * reporter is created.
     */
    private static final String NDK_ENABLED_KEY = "cynovio_crash_reporter_ndk_enabled";

    @NonNull
    private final Logger logger;

    @Nullable
    private NhnCrashLogger crashLogger;
    @Nullable
    private CrashReporter[] reporters;
    /**
     * Created even when crash reporting is off, because logHandledException always needs it to
     * build a dump.
     */
    @NonNull
    private final DeviceInfoDumpCreator crashReporter;
    @Nullable
    private SessionIdGenerator sessionManager;

    /**
     * Read at each callback, so setting or clearing it takes effect for the next logged entry.
     */
    @Nullable
    private CynoVioLoggerListener listener;

    LoggerService(@NonNull final Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone, boolean isCrashEnabled) {
        this.logger = getOrCreateLogger(context, appKey, serviceZone);
        // The listener is set before the reporters start, so crash entries they log are already
        // routed to the crash logger.
        logger.setListener(new CrashRoutingListener());

        this.crashReporter = new DeviceInfoDumpCreator(new AndroidDeviceInfoProvider(context));

        if (isCrashEnabled) {
            // Made before the crash logger, which is constructed with this generator.
            this.sessionManager = new SessionStarter();
            this.sessionManager.generateWhenActivityCreated();

            this.crashLogger = new NhnCrashLogger(logger, sessionManager);
            this.reporters = createCrashReporters(context.getApplicationContext(), crashReporter, crashLogger);

            // Reporters start only after the array is fully built.
            for (CrashReporter reporter : reporters) {
                reporter.start();
            }
        }
    }

    /**
     * Returns one or two reporters, with the uncaught-exception one always first. The native one
     * is added only when the meta-data flag is true and its creation does not throw.
     */
    private static CrashReporter[] createCrashReporters(@NonNull final Context context, @NonNull final DumpCreator dumpCreator, @NonNull CrashLogger crashLogger) {
        boolean isInitializeNdk = false;

        // NDK crash reporting is switched on through the application's meta-data.
        try {
            // A NameNotFoundException or missing meta-data leaves the flag false.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                isInitializeNdk = metaData.getBoolean(NDK_ENABLED_KEY, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            CynoVioLog.d(LOGGER_SERVICE_TAG, "Unable to get PackageManager while determining if Crash reporter NDK should be initialized.");
        }

        CrashReporter uncaughtCrashReporter = UncaughtExceptionReporter.create(dumpCreator, crashLogger);

        if (isInitializeNdk) {
            // Usage is recorded as soon as the flag is set, even if native setup then fails.
            SdkUsageAudit.logUsage(context, "crash-reporter-ndk");

            try {
                CrashReporter nativeCrashReporter = NativeCrashReporter.newDefaultReporter(context, crashLogger);
                return new CrashReporter[]{uncaughtCrashReporter, nativeCrashReporter};
            } catch (Throwable e) {
                CynoVioLog.e(LOGGER_SERVICE_TAG, "Failed to initialize NDK crash reporting.");
            }
        }

        return new CrashReporter[]{uncaughtCrashReporter};
    }

    /**
     * An existing logger for the app key is reused as is, so the given context and service zone
     * apply only when a new one is made.
     */
    private static Logger getOrCreateLogger(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        final LoggerManager loggerManager = LoggerManager.getInstance();

        Logger logger;
        if (loggerManager.hasLogger(appKey)) {
            logger = loggerManager.getLogger(appKey);
        } else {
            LoggerConfiguration loggerConfiguration = new LoggerConfiguration.Builder()
                    .setAppKey(appKey)
                    .setSettings(new ConsoleSettings())
                    .setServiceZone(serviceZone)
                    .build();

            logger = loggerManager.newLogger(context, loggerConfiguration);
        }

        return logger;
    }

    /**
     * Each generated session id is logged as a session entry through this service's Logger.
     */
    private class SessionStarter extends SessionIdGenerator {

        @Override
        protected void onSessionIdGenerated(@NonNull String sessionId) {
            SessionLogEntry log = new SessionLogEntry.Builder()
                    .setSessionId(sessionId)
                    .build();

            LoggerService.this.log(log);
        }
    }


    private class CrashRoutingListener implements Logger.LoggerListener {

        private void forwardToCrashLogger(@NonNull LogEntry message) {
            if (LoggerService.this.crashLogger != null) {
                LoggerService.this.crashLogger.onLogEntry(message);
            }
        }

        /**
         * Only CRASH and CRASH_FROM_INACTIVATED_STATE count, ignoring case; HANDLED entries go to
         * the external listener like ordinary logs.
         */
        private boolean isCrashLog(@NonNull LogEntry message) {
            String logType = message.getLogType();
            return "CRASH".equalsIgnoreCase(logType) ||
                    "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType);
        }

        /**
         * onFilter, onSave and onError below follow the same split.
         */
        @Override
        public void onSuccess(@NonNull Logger logger, @NonNull LogEntry message) {
            if (isCrashLog(message)) {
                forwardToCrashLogger(message);
            } else {
                if (LoggerService.this.listener != null) {
                    LoggerService.this.listener.onSuccess(message);
                }
            }
        }

        @Override
        public void onFilter(@NonNull Logger logger, @NonNull LogEntry message, @NonNull LogFilter filter) {
            if (isCrashLog(message)) {
                forwardToCrashLogger(message);
            } else {
                if (LoggerService.this.listener != null) {
                    LoggerService.this.listener.onFilter(message, filter);
                }
            }
        }

        @Override
        public void onSave(@NonNull Logger logger, @NonNull LogEntry message) {
            if (isCrashLog(message)) {
                forwardToCrashLogger(message);
            } else {
                if (LoggerService.this.listener != null) {
                    LoggerService.this.listener.onSave(message);
                }
            }
        }

        @Override
        public void onError(@NonNull Logger logger, @NonNull LogEntry message, @NonNull Exception e) {
            if (isCrashLog(message)) {
                forwardToCrashLogger(message);
            } else {
                if (LoggerService.this.listener != null) {
                    LoggerService.this.listener.onError(message, e);
                }
            }
        }
    }

    void logHandledException(@NonNull String message, @NonNull Throwable e, @Nullable Map<String, Object> extraDataMap) {
        // Stays null when crash reporting is off or no session has been created yet.
        String sessionId = null;
        if (this.sessionManager != null && this.sessionManager.isSessionCreated()) {
            sessionId = this.sessionManager.getSessionId();
        }

        byte[] dump = crashReporter.createDump(e);
        // NO_WRAP keeps the encoded dump on one line without line breaks.
        String base64Dump = Base64.encodeToString(dump, Base64.NO_WRAP);

        HandledExceptionLog log = new HandledExceptionLog.Builder()
                .setMessage(message)
                .setCrashDumpData(base64Dump)
                .setSessionId(sessionId)
                .setUserFields(extraDataMap)
                .build();

        log(log);
    }

    void log(@NonNull ExceptionLog log) {
        // The cast selects the LogEntry overload; without it this call would resolve to this same
        // method and recurse.
        log((LogEntry) log);
    }

    void log(@NonNull LogEntry log) {
        logger.log(log);
    }

    void setUserField(@NonNull String key, @Nullable Object value) {
        logger.setUserField(key, value);
    }

    void setListener(@Nullable CynoVioLoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Has no effect when crash reporting was disabled at construction.
     */
    void setCrashDataAdapter(@Nullable CrashDataAdapter crashDataAdapter) {
        if (crashLogger != null) {
            crashLogger.setCrashDataAdapter(crashDataAdapter);
        }
    }
}
