/*
 * Persists logger settings as one JSON string per appKey in a private SharedPreferences file and
 * rebuilds them from it. save reads any LoggerSettings through its getters and writes the JSON.
 * load reads the string back and, when one is present, parses it through the private constructors,
 * which fill each field with a fallback for missing keys. The name is never stored, and update
 * does nothing, so a loaded instance stays as parsed.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences에 저장된 Logger 설정 데이터이다.
 */
class PreferencesSettings extends BaseSettings {

    /**
     * Reported by getName for every loaded instance, whichever settings were saved.
     */
    private static final String NAME = "Preferences";
    /**
     * JSON keys shared by save and the JSON constructor; renaming one stops entries already stored
     * under the old key from being read.
     */
    private static final String KEY_API_VERSION = "apiVersion";

    private static final String KEY_ENABLED_NORMAL_LOG = "enabledNormalLog";
    private static final String KEY_ENABLED_SESSION_LOG = "enabledSessionLog";
    private static final String KEY_ENABLED_CRASH_LOG = "enabledCrashLog";

    private static final String KEY_ENABLED_LOG_LEVEL_FILTER = "enabledLogLevelFilter";
    private static final String KEY_ENABLED_LOG_TYPE_FILTER = "enabledLogTypeFilter";
    private static final String KEY_ENABLED_DUPLICATE_LOG_FILTER = "enabledDuplicateLogFilter";

    private static final String KEY_FILTER_LOG_LEVEL = "filterLogLevel";
    private static final String KEY_FILTER_LOG_TYPES = "filterLogTypes";
    private static final String KEY_DUPLICATE_LOG_EXPIRE_TIME = "duplicateLogExpireTime";

    private static final String KEY_ENABLED_NETWORK_INSIGHTS = "enabledNetworkInsights";
    private static final String KEY_NETWORK_INSIGHTS_URLS = "networkInsightsUrls";

    /**
     * One file holds the entries for all appKeys, each stored under the appKey string itself.
     */
    private static final String PREFERENCES_FILE_NAME = "com.pridalio.logger.LoggerSettings.Preferences";

    /**
     * Preferences {@code LoggerSettings}를 생성한다.
     *
     * @param json LoggerSettings JSON 문자열
     * @throws JSONException JSON 관련 예외
     */
    private PreferencesSettings(@NonNull String json) throws JSONException {
        // Malformed text makes the JSONObject constructor throw JSONException, which reaches the
        // caller of load.
        this(new JSONObject(json));
    }

    /**
     * Preferences {@code LoggerSettings}를 생성한다.
     *
     * @param json LoggerSettings JSON 객체
     */
    private PreferencesSettings(@NonNull JSONObject json) {
        super(NAME);
        // Every opt lookup falls back when the key is absent or its value has an unusable type;
        // for example, a missing enabledNormalLog yields true and a missing duplicateLogExpireTime
        // yields 2.
        this.apiVersion = json.optString(KEY_API_VERSION, "0.0.0");
        this.enabledNormalLog = json.optBoolean(KEY_ENABLED_NORMAL_LOG, true);
        this.enabledSessionLog = json.optBoolean(KEY_ENABLED_SESSION_LOG, true);
        this.enabledCrashLog = json.optBoolean(KEY_ENABLED_CRASH_LOG, true);
        this.enabledLogLevelFilter = json.optBoolean(KEY_ENABLED_LOG_LEVEL_FILTER, false);
        this.enabledLogTypeFilter = json.optBoolean(KEY_ENABLED_LOG_TYPE_FILTER, false);
        this.enabledDuplicateLogFilter = json.optBoolean(KEY_ENABLED_DUPLICATE_LOG_FILTER, false);
        // The level is stored as text. LogLevel.toLevel receives that text and
        // DEFAULT_FILTER_LOG_LEVEL as its second argument, and a missing key yields the default
        // level's name.
        this.filterLogLevel = LogLevel.toLevel(json.optString(KEY_FILTER_LOG_LEVEL, DEFAULT_FILTER_LOG_LEVEL.name()), DEFAULT_FILTER_LOG_LEVEL);
        this.duplicateLogExpireTime = json.optLong(KEY_DUPLICATE_LOG_EXPIRE_TIME, 2L);
        // Without this key the field keeps its null initial value rather than a default list,
        // which matches save omitting the key for a null list. Each element goes through
        // optString, so no element is dropped.
        JSONArray array = json.optJSONArray(KEY_FILTER_LOG_TYPES);
        if (array != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            this.filterLogTypes = list;
        }
        this.enabledNetworkInsights = json.optBoolean(KEY_ENABLED_NETWORK_INSIGHTS, false);
        array = json.optJSONArray(KEY_NETWORK_INSIGHTS_URLS);
        if (array != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Here getString is used instead, so an element it rejects is skipped with a
                    // printed stack trace, and the list can come out shorter than the array.
                    list.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.networkInsightsUrls = list;
        }
    }

    /**
     * 특정 프로젝트의 Preferences에 저장된 Logger 설정을 가져온다.
     *
     * @param context 컨텍스트
     * @param appKey  AppKey
     * @return preferences에 저장된 Logger 설정
     * @throws JSONException JSON 관련 예외
     */
    @Nullable
    static LoggerSettings load(@NonNull Context context, @NonNull String appKey) throws JSONException {
        // Returns null when no entry exists for the appKey or the stored string is empty; parse
        // failures propagate as JSONException.
        String json = loadJson(context, appKey);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new PreferencesSettings(json);
    }

    /**
     * Preferences에 Logger 설정을 저장한다.
     *
     * @param context  컨텍스트
     * @param appKey   AppKey
     * @param settings 저장할 설정
     * @throws JSONException JSON 관련 예외
     */
    static void save(@NonNull Context context, @NonNull String appKey, @NonNull LoggerSettings settings) throws JSONException {
        JSONObject json = new JSONObject();

        // putOpt skips null values, so a null apiVersion or filter level leaves its key out, and
        // load later substitutes the fallback.
        json.putOpt(KEY_API_VERSION, settings.getApiVersion());

        json.putOpt(KEY_ENABLED_NORMAL_LOG, settings.isEnabledNormalLog());
        json.putOpt(KEY_ENABLED_SESSION_LOG, settings.isEnabledSessionLog());
        json.putOpt(KEY_ENABLED_CRASH_LOG, settings.isEnabledCrashLog());

        json.putOpt(KEY_ENABLED_LOG_LEVEL_FILTER, settings.isEnabledLogLevelFilter());
        json.putOpt(KEY_ENABLED_LOG_TYPE_FILTER, settings.isEnabledLogTypeFilter());
        json.putOpt(KEY_ENABLED_DUPLICATE_LOG_FILTER, settings.isEnabledDuplicateLogFilter());

        // The enum is put as an object and the JSON text carries its string form, which load later
        // hands back to LogLevel.toLevel.
        json.putOpt(KEY_FILTER_LOG_LEVEL, settings.getFilterLogLevel());
        json.putOpt(KEY_DUPLICATE_LOG_EXPIRE_TIME, settings.getDuplicateLogExpireTime());

        List<String> filterLogTypes = settings.getFilterLogTypes();
        if (filterLogTypes != null) {
            JSONArray array = new JSONArray();
            for (String type : filterLogTypes) {
                array.put(type);
            }
            json.putOpt(KEY_FILTER_LOG_TYPES, array);
        }
        json.putOpt(KEY_ENABLED_NETWORK_INSIGHTS, settings.isEnabledNetworkInsights());

        List<String> networkInsightsUrls = settings.getNetworkInsightsUrls();
        if (networkInsightsUrls != null) {
            JSONArray array = new JSONArray();
            for (String url : networkInsightsUrls) {
                array.put(url);
            }
            json.putOpt(KEY_NETWORK_INSIGHTS_URLS, array);
        }
        // The whole JSON replaces any earlier entry for the same appKey.
        saveJson(context, appKey, json.toString());
    }

    /**
     * 특정 프로젝트의 Preferences에 저장된 Logger 설정 JSON 문자열을 가져온다.
     *
     * @param context 컨텍스트
     * @param appKey  AppKey
     * @return Preferences에 저장된 Logger 설정 JSON 문자열
     */
    @Nullable
    private static String loadJson(@NonNull Context context, @NonNull String appKey) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(appKey, null);
    }

    /**
     * Prefernces에 Logger 설정 JSON 문자열을 저장한다.
     *
     * @param context 컨텍스트
     * @param appKey  AppKey
     * @param json    Logger 설정 JSON 문자열
     */
    private static void saveJson(@NonNull Context context, @NonNull String appKey, @NonNull String json) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(appKey, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right afterwards sees the new value, but a failed disk write is not reported
        // here.
        editor.apply();
    }

    /**
     * Logger 설정을 가지고 있는 Preferences 객체를 가져온다.
     *
     * @param context 컨텍스트
     * @return Logger 설정을 가지고 있는 SharedPreferences 객체
     */
    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String appKey) {
        // no operation.
    }
}
