/*
 * Every public log call ends in log(). It copies the entry's data, adds the current user id,
 * merges common and per-entry user fields under renamed keys, and passes the LogData to the
 * CoreLogger pipeline. The constructor wires the pipeline with a callback and a device-field
 * enricher, and initialize() must follow. On its own thread, initialize() refreshes settings,
 * attaches six filters, starts the pipeline and optionally runs URL checks. Pipeline events return
 * through PipelineCallback, which rebuilds a LogEntry for the listener, and URL check results are
 * logged straight to the pipeline as NETWORKINSIGHTS records.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CoreManager;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.logger.filter.CrashLogFilter;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;
import com.cynovio.android.logger.filter.NormalLogFilter;
import com.cynovio.android.logger.filter.SessionLogFilter;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.networkinsights.UrlChecker;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Converts entries to LogData, merges common and per-entry user fields, and hands the result to
 * CoreLogger. Filters, the pipeline start and network insights are set up asynchronously by
 * initialize().
 */
class DefaultLogger implements Logger {
    /**
     * Key under which log() stores the merged user fields inside LogData; toLogEntry pulls it back
     * out for listener callbacks.
     */
    private static final String USER_FIELDS_KEY = "_userFields";
    /**
     * Passed both to CoreLogger and to settings.update, so both use the same API version.
     */
    private static final ApiVersion API_VERSION = ApiVersion.V2;

    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final CoreLogger pipeline;
    private final LoggerSettings settings;

    /**
     * Assigned only on initialize()'s background thread and only when network insights are
     * enabled; stays null otherwise.
     */
    private UrlChecker networkInsights;
    /**
     * Fields set by setUserField and merged into every later entry; per-entry user fields override
     * them on equal keys.
     */
    @NonNull
    private final Map<String, Object> commonFields;
    @Nullable
    private LoggerListener listener;

    /**
     * Results with status NOT_CONNECTED are dropped. The rest become NETWORKINSIGHTS records sent
     * straight to the pipeline without going through log(), so common fields are not attached. For
     * status 200 and latency 35, the message is NETWORKINSIGHTS followed by the url, 200 and 35ms
     * in brackets.
     */
    private UrlChecker.ResultListener networkInsightsListener
            = new UrlChecker.ResultListener() {

        @Override
        public void onResult(@NonNull UrlChecker.UrlCheckResult result) {
            if (result.getStatusCode() == UrlChecker.NOT_CONNECTED) {
                return;
            }

            LogData logData = new LogData();

            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("NETWORKINSIGHTS")
                    .append(" ").append("[");
            messageBuilder.append(result.getUrl()).append(", ");
            messageBuilder.append(result.getStatusCode()).append(", ");
            messageBuilder.append(result.getLatency())
                    .append("ms").append("]");

            logData.setLogType("NETWORKINSIGHTS");
            logData.setLogLevel(LogLevel.NONE);
            logData.setLogMessage(messageBuilder.toString());
            // The version here comes from settings, not from the API_VERSION constant.
            logData.put("NIVersion", settings.getApiVersion());
            logData.put("Url", result.getUrl());
            logData.put("Latency", result.getLatency());
            logData.put("Status", result.getStatusCode());
            logData.put("StatusMessage", result.getStatusMessage());

            String userId = CoreManager.getInstance().getUserId();
            if (userId != null) {
                logData.put("UserID", userId);
            }

            pipeline.log(logData);
        }
    };

    DefaultLogger(@NonNull Context context, @NonNull LoggerConfiguration configuration)
            throws MalformedURLException {
        String cloudEnvironment = configuration.getCloudEnvironment();
        ServiceZone serviceZone = configuration.getServiceZone();
        String appKey = configuration.getAppKey();
        String appVersion = ApplicationInfo.getVersionName(context);

        // An empty or missing version name falls back to 0.0.0 before CoreLogger receives it.
        if (TextUtil.isEmpty(appVersion)) {
            appVersion = "0.0.0";
        }

        this.context = context;
        this.appKey = appKey;
        this.serviceZone = serviceZone;

        pipeline = new CoreLogger(context, cloudEnvironment, serviceZone, API_VERSION, appKey, appVersion);
        // The listener and the enricher are attached here, before initialize() adds filters and
        // starts the pipeline.
        pipeline.setListener(new PipelineCallback());
        pipeline.addEnricher(new DeviceFieldsProvider());

        settings = configuration.getSettings();
        commonFields = new HashMap<>();
    }

    /**
     * Builds an entry with a fresh random transaction id and sends it through log(). The builder
     * ignores a null or empty type and a null message, so info(null, null) logs type NORMAL with
     * an empty body.
     */
    private void logInternal(String logType, LogLevel logLevel, String logMessage, Map<String, Object> userFields) {
        LogEntry log = LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(logLevel)
                .setLogMessage(logMessage)
                .setUserFields(userFields)
                .build();
        log(log);
    }

    /**
     * Rebuilds a LogEntry for listener callbacks from the type, level, message, transaction id and
     * the _userFields map. Other data keys, such as UserID or device fields, are not carried over,
     * and createTime is set anew by the LogEntry constructor. A _userFields value that is not a
     * Map is dropped.
     */
    private static LogEntry toLogEntry(@NonNull LogData logData) {
        Map<String, Object> data = new HashMap<>(logData);
        Map<String, Object> userFields = null;

        if (data.containsKey(USER_FIELDS_KEY)) {
            Object field = data.remove(USER_FIELDS_KEY);
            if (field instanceof Map) {
                userFields = new HashMap<>((Map) field);
            }
        }

        return LogEntry.newBuilder()
                .setLogType(logData.getLogType())
                .setLogLevel(logData.getLogLevel())
                .setLogMessage(logData.getLogMessage())
                .setTransactionId(logData.getTransactionId())
                .setUserFields(userFields)
                .build();
    }

    /**
     * The work runs on a new thread, so this returns before settings are updated or the pipeline
     * is started. settings.update comes first because every filter is configured from the
     * refreshed settings. The pipeline starts only after all six filters are added, and URL checks
     * begin after that.
     */
    void initialize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                settings.update(context, API_VERSION, serviceZone, appKey);

                // The three log-kind filters receive the negated enable flag, while the level,
                // type and duplicate filters below receive their flag unchanged.
                NormalLogFilter normalLogFilter = new NormalLogFilter(!settings.isEnabledNormalLog());
                CrashLogFilter crashLogFilter = new CrashLogFilter(!settings.isEnabledCrashLog());
                SessionLogFilter sessionLogFilter = new SessionLogFilter(!settings.isEnabledSessionLog());

                LogLevelFilter logLevelFilter = new LogLevelFilter(settings.isEnabledLogLevelFilter());
                LogTypeFilter logTypeFilter = new LogTypeFilter(settings.isEnabledLogTypeFilter());
                DuplicateLogFilter duplicateLogFilter = new DuplicateLogFilter(settings.isEnabledDuplicateLogFilter());

                logLevelFilter.setLevel(settings.getFilterLogLevel());
                logTypeFilter.setTypes(settings.getFilterLogTypes());
                // Settings give seconds; for example 30 becomes 30000 milliseconds.
                duplicateLogFilter.setExpireTimeMillis(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));

                pipeline.addFilter(normalLogFilter);
                pipeline.addFilter(crashLogFilter);
                pipeline.addFilter(sessionLogFilter);
                pipeline.addFilter(logLevelFilter);
                pipeline.addFilter(logTypeFilter);
                pipeline.addFilter(duplicateLogFilter);

                pipeline.start();

                if (settings.isEnabledNetworkInsights()) {
                    networkInsights = new UrlChecker(context, networkInsightsListener);
                    List<String> urls = settings.getNetworkInsightsUrls();
                    networkInsights.checkUrls(urls);
                }
            }
        }).start();
    }

    @Override
    public void debug(String logType, String logMessage) {
        logInternal(logType, LogLevel.DEBUG, logMessage, null);
    }

    @Override
    public void info(String logType, String logMessage) {
        logInternal(logType, LogLevel.INFO, logMessage, null);
    }

    @Override
    public void warn(String logType, String logMessage) {
        logInternal(logType, LogLevel.WARN, logMessage, null);
    }

    @Override
    public void error(String logType, String logMessage) {
        logInternal(logType, LogLevel.ERROR, logMessage, null);
    }

    @Override
    public void fatal(String logType, String logMessage) {
        logInternal(logType, LogLevel.FATAL, logMessage, null);
    }

    /**
     * String.format throws on a null format or on arguments that do not match its specifiers; no
     * entry is logged then.
     */
    @Override
    public void debug(String logType, String logMessageFormat, Object... args) {
        String logMessage = String.format(logMessageFormat, args);
        logInternal(logType, LogLevel.DEBUG, logMessage, null);
    }

    @Override
    public void info(String logType, String logMessageFormat, Object... args) {
        String logMessage = String.format(logMessageFormat, args);
        logInternal(logType, LogLevel.INFO, logMessage, null);
    }

    @Override
    public void warn(String logType, String logMessageFormat, Object... args) {
        String logMessage = String.format(logMessageFormat, args);
        logInternal(logType, LogLevel.WARN, logMessage, null);
    }

    @Override
    public void error(String logType, String logMessageFormat, Object... args) {
        String logMessage = String.format(logMessageFormat, args);
        logInternal(logType, LogLevel.ERROR, logMessage, null);
    }

    @Override
    public void fatal(String logType, String logMessageFormat, Object... args) {
        String logMessage = String.format(logMessageFormat, args);
        logInternal(logType, LogLevel.FATAL, logMessage, null);
    }

    /**
     * The fields become the entry's user fields; a null or empty map is ignored by the builder.
     */
    @Override
    public void debug(String logType, String logMessage, Map<String, Object> logFields) {
        logInternal(logType, LogLevel.DEBUG, logMessage, logFields);
    }

    @Override
    public void info(String logType, String logMessage, Map<String, Object> logFields) {
        logInternal(logType, LogLevel.INFO, logMessage, logFields);
    }

    @Override
    public void warn(String logType, String logMessage, Map<String, Object> logFields) {
        logInternal(logType, LogLevel.WARN, logMessage, logFields);
    }

    @Override
    public void error(String logType, String logMessage, Map<String, Object> logFields) {
        logInternal(logType, LogLevel.ERROR, logMessage, logFields);
    }

    @Override
    public void fatal(String logType, String logMessage, Map<String, Object> logFields) {
        logInternal(logType, LogLevel.FATAL, logMessage, logFields);
    }

    @Override
    public void log(LogEntry log) {
        if (null == log) return;

        LogData logData = new LogData(log.getAllData());
        // UserID is added only when CoreManager has one, and then replaces any UserID already in
        // the entry data.
        String userId = CoreManager.getInstance().getUserId();

        if (userId != null) {
            logData.put("UserID", userId);
        }

        // Common fields go in first and the entry's fields second, so on a shared key the entry
        // wins: common a=1 and entry a=2 give a=2.
        Map<String, Object> totalFields = new HashMap<>(commonFields);
        if (null != log.getUserFields()) {
            totalFields.putAll(log.getUserFields());
        }

        Map<String, Object> resultFields = new HashMap<>();

        String logType = logData.getLogType();
        // Each key is renamed by LogFieldNames.toSafeName for this log type. If two keys map to
        // the same name, whichever HashMap iteration reaches last wins.
        for (String key : totalFields.keySet()) {
            String resultKey = LogFieldNames.toSafeName(key, logType);
            resultFields.put(resultKey, totalFields.get(key));
        }

        // The map is stored even when empty.
        logData.put(USER_FIELDS_KEY, resultFields);
        pipeline.log(logData);
    }

    @Override
    public void setUserField(String key, Object value) {
        // A null key is ignored; a null value is stored and applies to later logs.
        if (null != key) {
            commonFields.put(key, value);
        }
    }

    @Override
    public void setListener(LoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Translates the four pipeline outcomes into onSuccess, onFilter, onSave and onError. The
     * listener field is read at each event, so setListener affects later events.
     */
    private class PipelineCallback implements CoreLogger.Listener {
        @Override
        public void onSent(@NonNull LogData logData) {
            if (null != listener) {
                listener.onSuccess(DefaultLogger.this, toLogEntry(logData));
            }
        }

        @Override
        public void onFiltered(@NonNull LogData logData, @NonNull LogFilter filter) {
            if (null != listener) {
                listener.onFilter(DefaultLogger.this, toLogEntry(logData), filter);
            }
        }

        @Override
        public void onStored(@NonNull LogData logData) {
            if (null != listener) {
                listener.onSave(DefaultLogger.this, toLogEntry(logData));
            }
        }

        @Override
        public void onFailed(@NonNull LogData logData, @NonNull Exception ex) {
            if (null != listener) {
                listener.onError(DefaultLogger.this, toLogEntry(logData), ex);
            }
        }
    }

    /**
     * Supplies DeviceID, Platform, launchedID and SdkVersion for every record. For six session,
     * network insights and crash types, matched case-insensitively, it also adds model, carrier,
     * country and network type.
     */
    private class DeviceFieldsProvider implements LogEnricher.Enricher {
        @Override
        public Map<String, Object> toMap(@NonNull LogData logData) {
            String osVersion = DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersion();
            String logType = logData.getLogType();
            Map<String, Object> deviceFields = new HashMap<>();
            deviceFields.put("DeviceID", CoreManager.getInstance().getDeviceId(context));
            deviceFields.put("Platform", osVersion);
            deviceFields.put("launchedID", CoreManager.getInstance().getSessionId());
            deviceFields.put("SdkVersion", CynoVioSdk.getSdkVersion());

            if ("SESSION".equalsIgnoreCase(logType)
                    || "NETWORKINSIGHTS".equalsIgnoreCase(logType)
                    || "CRASH".equalsIgnoreCase(logType)
                    || "HANDLED".equalsIgnoreCase(logType)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType)
                    || "CRASH_FROM_UNITY".equalsIgnoreCase(logType)) {

                String carrierName = TelephonyInfo.getNetworkOperatorName(context);
                String countryCode = TelephonyInfo.getSimCountryIso(context);

                // Without a SIM country the locale country is used; the value is upper-cased and
                // an empty result becomes unknown.
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = LocaleUtil.getCountry();
                }

                String networkType = null;
                // Only 1 and 0 are mapped; any other value leaves networkType null, which is
                // written as unknown.
                switch (NetworkManager.getType(context)) {
                    case 1:
                        networkType = "Wi-Fi";
                        break;
                    case 0:
                        networkType = "Cellular";
                        break;
                }

                deviceFields.put("DeviceModel", DeviceInfo.getDeviceModel());
                deviceFields.put("Carrier", TextUtils.isEmpty(carrierName) ? "unknown" : carrierName);
                deviceFields.put("CountryCode", TextUtils.isEmpty(countryCode) ? "unknown" : countryCode.toUpperCase());
                deviceFields.put("NetworkType", TextUtils.isEmpty(networkType) ? "unknown" : networkType);
            }

            return deviceFields;
        }
    }
}
