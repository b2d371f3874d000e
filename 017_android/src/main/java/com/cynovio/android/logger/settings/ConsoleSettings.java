/*
 * Loads logger settings from the remote console and falls back to local values when that fails.
 * update first fetches remotely on a worker thread; on success the fetched values are written to
 * SharedPreferences under the appKey through PreferencesSettings.save. On failure the last stored
 * values are copied in instead, or DefaultSettings when nothing usable is stored.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.api.SettingsApi;
import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsBody;
import com.cynovio.android.util.Validate;

import org.json.JSONException;

/**
 * 콘솔로부터 가져온 Logger 설정 데이터이다.
 */
public class ConsoleSettings extends BaseSettings {

    private static final String NAME = "Console";

    /**
     * 콘솔 {@code LoggerSettings}를 생성한다.
     */
    public ConsoleSettings() {
        super(NAME);
    }

    /**
     * 콘솔에서 설정 데이터를 가져오는 함수이다.
     *
     * @param apiVersion  API 버전
     * @param serviceZone 서비스 존
     * @param appKey      appKey
     * @return 설정을 가져왔는지 여부
     */
    @WorkerThread
    private boolean fetchSettings(@NonNull ApiVersion apiVersion,
                                  @NonNull ServiceZone serviceZone,
                                  @NonNull String appKey) {
        // Checks the calling thread before the remote request; update calls this first, so update
        // carries the same worker-thread requirement.
        Validate.runningNotOnUiThread(ConsoleSettings.class.getCanonicalName() + "#getSettingsFromConsole() method should be called from the worker thread");

        try {
            SettingsBody settings = SettingsApi.getSettings(apiVersion, serviceZone, appKey);

            // If any call in this block throws, fields assigned before it keep the fetched values;
            // the false return then makes update overwrite all of them via copyFrom.
            this.apiVersion = settings.getApiVersion();

            this.enabledNormalLog = settings.isLogEnabled();
            this.enabledSessionLog = settings.isSessionEnabled();
            this.enabledCrashLog = settings.isCrashEnabled();

            SettingsBody.LogLevelFilterSettings logLevelFilterSettings = settings.getLogLevelFilter();
            this.enabledLogLevelFilter = logLevelFilterSettings.isEnabled();
            this.filterLogLevel = logLevelFilterSettings.getLogLevel();

            SettingsBody.LogTypeFilterSettings logTypeFilterSettings = settings.getLogTypeFilter();
            this.enabledLogTypeFilter = logTypeFilterSettings.isEnabled();
            this.filterLogTypes = logTypeFilterSettings.getLogTypes();

            SettingsBody.LogDuplicateFilterSettings logDuplicateFilterSettings = settings.getLogDuplicateFilter();
            this.enabledDuplicateLogFilter = logDuplicateFilterSettings.isEnabled();
            this.duplicateLogExpireTime = logDuplicateFilterSettings.getExpiredTime();

            this.enabledNetworkInsights = settings.isNetworkInsightsEnabled();
            this.networkInsightsUrls = settings.getUrls();
            return true;
        } catch (SettingsException | JSONException e) {
            // The failure is only printed; the false result is what drives the fallback in update.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String appKey) {
        if (fetchSettings(apiVersion, serviceZone, appKey)) {
            try {
                // Saves the fetched values. A JSONException here is only printed, so this object
                // keeps the fetched values even if nothing was stored.
                PreferencesSettings.save(context, appKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LoggerSettings settings = null;
            try {
                // Stored JSON that fails to parse is treated like a missing entry, and the
                // settings then come from DefaultSettings.
                settings = PreferencesSettings.load(context, appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (settings == null) {
                settings = new DefaultSettings();
            }

            copyFrom(settings);
        }
    }
}
