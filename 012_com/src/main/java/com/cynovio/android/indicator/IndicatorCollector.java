/*
 * Collects device and app indicator fields and sends them as one log when the launching settings
 * turn the feature on. collect builds the key list: the common keys, plus each user key that
 * matches an optional policy, minus the excluded fields. It stops if the configured log type is
 * excluded. send, which must run off the UI thread, reads values through a lazily built
 * IndicatorReader, fills in placeholders, and passes a LogData to a lazily created CoreLogger.
 * Both the reader and the logger are built under this object's lock and reused on later calls.
 */
package com.cynovio.android.indicator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.indicator.data.DataProviders;
import com.cynovio.android.launching.LaunchingSettings;
import com.cynovio.android.logger.CoreLogger;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Feature Log 수집기입니다.<br>
 * 단말의 지표 데이터를 수집하여 서버로 전송합니다.<br>
 */
public class IndicatorCollector {

    private static final String TAG = "IndicatorCollector";

    @NonNull
    private final Context context;
    @NonNull
    private final IndicatorConfig configuration;

    @Nullable
    private IndicatorReader<String> reader;
    @Nullable
    private CoreLogger logger;

    /**
     * 지표 수집기 생성자입니다.<br>
     *
     * @param context Context
     * @param zone    지표가 전송되는 Zone
     */
    public IndicatorCollector(@NonNull Context context, @NonNull ServiceZone zone) {
        // IndicatorConfig.forZone picks the alpha settings for ServiceZone.ALPHA and the
        // production settings for every other zone.
        this(context, IndicatorConfig.forZone(zone));
    }

    public IndicatorCollector(@NonNull Context context, @NonNull IndicatorConfig config) {
        this.context = context;
        this.configuration = config;
    }

    /**
     * 지표를 수집하여 서버에 전송합니다.<br>
     * 서버에 설정된 정책과 옵션항목을 고려하여 지표를 수집하고 전송합니다.<br>
     *
     * @param launchingInfo  전송 여부 설정
     * @param optionalFields 옵션 항목
     * @throws MalformedURLException 요청하는 URL형식을 확인해야 함
     */
    @WorkerThread
    public void collect(@NonNull LaunchingSettings launchingInfo, @NonNull List<String> optionalFields) throws MalformedURLException {
        // A disabled feature returns before any keys are built or any logger is created.
        if (!launchingInfo.isFeatureEnabled()) {
            CynoVioLog.d(TAG, "Indicator collection is disabled.");
            return;
        }

        CynoVioLog.d(TAG, "Optional policies: " + optionalFields);

        // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size,
        // and the add and removeAll below would fail on it.
        List<String> keys = new ArrayList<>(Arrays.asList(IndicatorKeys.getCommonKeys()));
        String[] userKeys = IndicatorKeys.getUserKeys();
        // Policies match user keys ignoring case, but the key is added in its userKeys spelling;
        // for example, a policy "ADID" adds a user key spelled "adid". A policy given twice adds
        // its key twice.
        for (String policy : optionalFields) {
            for (String key : userKeys) {
                if (key.equalsIgnoreCase(policy)) {
                    keys.add(key);
                    break;
                }
            }
        }

        List<String> excludedFields = launchingInfo.getFeatureExcludedFields();
        if (excludedFields != null) {
            // removeAll uses exact, case-sensitive equality and removes every occurrence,
            // including duplicates added above.
            keys.removeAll(excludedFields);
        }

        String logType = configuration.getLogType();
        List<String> excludedLogTypes = launchingInfo.getFeatureExcludedTypes();
        // The type check comes after the keys are built; an excluded type sends nothing.
        if (excludedLogTypes != null && excludedLogTypes.contains(logType)) {
            CynoVioLog.d(TAG, logType + " type has been excluded.");
            return;
        }

        CynoVioLog.d(TAG, "Collection fields: " + keys);

        send(logType, keys);
    }

    @VisibleForTesting
    @WorkerThread
    /* package */ void send(@NonNull String logType, @NonNull List<String> keys) throws MalformedURLException {
        // The thread check comes before any data provider runs, since providers may do slow
        // lookups.
        assertNotOnUiThread(IndicatorCollector.class.getCanonicalName() + "#collect() method should be called from the worker thread");

        // The reader leaves out keys that have no registered provider and keys whose provider
        // threw, so those keys arrive here as null.
        Map<String, Object> data = getReader().read(keys);
        for (String key : keys) {
            // Example: for keys [deviceModel, userID] with nothing read, the data becomes
            // {deviceModel: "unknown"}. userID is left absent rather than given a placeholder.
            if (data.get(key) == null && !"userID".equals(key)) {
                data.put(key, "unknown");
            }
        }

        // The log type is used as both the type and the message of the log.
        LogData log = new LogData(data);
        log.setLogType(logType);
        log.setLogMessage(logType);
        getLogger().log(log);
    }

    @VisibleForTesting
    @NonNull
    synchronized IndicatorReader<String> getReader() {
        // The reader is built on the first call only. Only the field names registered here can
        // ever be read; any other key becomes "unknown" in send.
        if (reader == null) {
            reader = new IndicatorReader<>(context);
            reader.add("toastSDKVersion", DataProviders.SDK_VERSION)
                    .add("tcProjectID", DataProviders.PROJECT_ID)
                    .add("deviceModel", DataProviders.DEVICE_MODEL)
                    .add("manufacturer", DataProviders.MANUFACTURER)
                    .add("scrRes", DataProviders.SCREEN_RESOLUTION)
                    .add("platform", DataProviders.PLATFORM)
                    .add("platformVersion", DataProviders.PLATFORM_VERSION)
                    .add("appVersion", DataProviders.APP_VERSION)
                    .add("appIdentifier", DataProviders.APP_IDENTIFIER)
                    .add("networkType", DataProviders.NETWORK_TYPE)
                    .add("ip", DataProviders.IP)
                    .add("androidID", DataProviders.ANDROID_ID)
                    .add("adid", DataProviders.ADID)
                    .add("setupID", DataProviders.SETUP_ID)
                    .add("initID", DataProviders.INIT_ID)
                    .add("activityID", DataProviders.ACTIVITY_ID)
                    .add("userID", DataProviders.USER_ID)
                    .add("carrier", DataProviders.CARRIER)
                    .add("carrierCode", DataProviders.CARRIER_CODE)
                    .add("deviceCountryCode", DataProviders.DEVICE_COUNTRY_CODE)
                    .add("usimCountryCode", DataProviders.USIM_COUNTRY_CODE)
                    .add("languageCode", DataProviders.LANGUAGE_CODE)
                    .add("appDetail", DataProviders.APP_DETAIL)
                    .add("macAddr", DataProviders.MAC_ADDRESS)
                    .add("bthList", DataProviders.BLUETOOTH_LIST);
        }

        return reader;
    }

    @VisibleForTesting
    @NonNull
    synchronized CoreLogger getLogger() throws MalformedURLException {
        // The logger is created and started once. If the configured URL is malformed, the
        // exception reaches collect's caller and logger stays null, so the next call tries again.
        if (logger == null) {
            logger = new CoreLogger(context,
                    configuration.getUrl(),
                    configuration.getApiVersion(),
                    configuration.getProjectKey(),
                    configuration.getVersion());
            logger.start();
        }

        return logger;
    }

    /**
     * 메인 쓰레드 동작 여부를 확인합니다.<br>
     *
     * @param message 실패 시 출력할 메시지
     */
    /* package */ void assertNotOnUiThread(@NonNull String message) {
        // The check is delegated to Validate.runningNotOnUiThread, with the message supplied by
        // send.
        Validate.runningNotOnUiThread(message);
    }
}
