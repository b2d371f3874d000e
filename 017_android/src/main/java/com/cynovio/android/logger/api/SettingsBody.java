/*
 * Reads typed settings from the JSON settings reply; the root is parsed once and each getter walks
 * it again on every call. The expected shape is a root with an integer status and a result object.
 * That result holds api-version, the feature objects log, session, crash and networkinsights (each
 * with a boolean enable), a urls array under networkinsights, and a filter object with
 * logLevelFilter, logTypeFilter and logDuplicateFilter entries. Filter getters wrap their
 * sub-object in a small settings class that reads enable the same way. Most getters use the
 * throwing JSON accessors, so a missing key raises JSONException instead of giving a default.
 */
package com.cynovio.android.logger.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsBody {

    private static final String STATUS_KEY = "status";
    private static final String RESULT_KEY = "result";
    private static final String API_VERSION_KEY = "api-version";
    private static final String LOG_KEY = "log";
    private static final String SESSION_KEY = "session";
    private static final String CRASH_KEY = "crash";
    private static final String NETWORK_INSIGHTS_KEY = "networkinsights";
    private static final String FILTER_KEY = "filter";
    private static final String LOG_LEVEL_FILTER_KEY = "logLevelFilter";
    private static final String LOG_TYPE_FILTER_KEY = "logTypeFilter";
    private static final String LOG_DUPLICATE_FILTER_KEY = "logDuplicateFilter";
    private static final String ENABLE_KEY = "enable";
    private static final String EXPIRED_TIME_KEY = "expiredTime";
    private static final String LOG_LEVEL_KEY = "logLevel";
    private static final String LOG_TYPE_KEY = "logType";
    private static final String URLS_KEY = "urls";

    private final JSONObject root;

    /**
     * Parses the body at construction, so malformed text fails here with JSONException before any
     * getter runs.
     */
    SettingsBody(@Nullable String body) throws JSONException {
        this.root = new JSONObject(body);
    }

    private JSONObject getResult() throws JSONException {
        return root.getJSONObject(RESULT_KEY);
    }

    /**
     * Checks the status field inside the JSON body, which is separate from the HTTP response code;
     * only 200 counts as success.
     */
    public boolean isSuccess() throws JSONException {
        return getStatus() == 200;
    }

    public int getStatus() throws JSONException {
        return root.getInt(STATUS_KEY);
    }

    @Nullable
    public String getApiVersion() throws JSONException {
        // optString gives an empty string when api-version is absent, but a missing result object
        // still throws.
        return getResult().optString(API_VERSION_KEY);
    }

    public boolean isLogEnabled() throws JSONException {
        return isFeatureEnabled(LOG_KEY);
    }

    public boolean isSessionEnabled() throws JSONException {
        return isFeatureEnabled(SESSION_KEY);
    }

    public boolean isCrashEnabled() throws JSONException {
        return isFeatureEnabled(CRASH_KEY);
    }

    public boolean isNetworkInsightsEnabled() throws JSONException {
        return isFeatureEnabled(NETWORK_INSIGHTS_KEY);
    }

    /**
     * Looks up result.<key>.enable, so {"result":{"crash":{"enable":true}}} makes isCrashEnabled
     * return true; a missing feature object or enable flag throws.
     */
    private boolean isFeatureEnabled(@NonNull String key) throws JSONException {
        JSONObject feature = getResult().getJSONObject(key);
        return readEnabled(feature);
    }

    private static boolean readEnabled(@NonNull JSONObject json) throws JSONException {
        return json.getBoolean(ENABLE_KEY);
    }

    @NonNull
    public LogLevelFilterSettings getLogLevelFilter() throws JSONException {
        JSONObject filter = getFilterObject(getResult(), LOG_LEVEL_FILTER_KEY);
        return new LogLevelFilterSettings(filter);
    }

    @NonNull
    public LogTypeFilterSettings getLogTypeFilter() throws JSONException {
        JSONObject filter = getFilterObject(getResult(), LOG_TYPE_FILTER_KEY);
        return new LogTypeFilterSettings(filter);
    }

    @NonNull
    public LogDuplicateFilterSettings getLogDuplicateFilter() throws JSONException {
        JSONObject filter = getFilterObject(getResult(), LOG_DUPLICATE_FILTER_KEY);
        return new LogDuplicateFilterSettings(filter);
    }

    /**
     * Both lookups use getJSONObject, so a missing filter object or a missing named filter throws
     * instead of returning a default.
     */
    @NonNull
    private static JSONObject getFilterObject(@NonNull JSONObject result, @NonNull String filterKey) throws JSONException {
        JSONObject filter = result.getJSONObject(FILTER_KEY);
        return filter.getJSONObject(filterKey);
    }

    private JSONObject getNetworkInsights() throws JSONException {
        return getResult().getJSONObject(NETWORK_INSIGHTS_KEY);
    }

    @NonNull
    public List<String> getUrls() throws JSONException {
        // A missing urls array gives an empty list, and empty entries are dropped, so ["a", "",
        // "b"] gives [a, b]; the networkinsights object itself must exist.
        JSONArray array = getNetworkInsights().optJSONArray(URLS_KEY);
        List<String> urls = new ArrayList<>();
        String url;

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }

        return urls;
    }

    public static class LogLevelFilterSettings extends SettingsFilter {

        LogLevelFilterSettings(@NonNull JSONObject json) {
            super(json);
        }

        @NonNull
        public LogLevel getLogLevel() throws JSONException {
            // The logLevel string must be present; it is converted by LogLevel.toLevel with DEBUG
            // passed as the fallback level.
            String level = getJson().getString(LOG_LEVEL_KEY);
            return LogLevel.toLevel(level, LogLevel.DEBUG);
        }
    }

    public static class LogTypeFilterSettings extends SettingsFilter {

        LogTypeFilterSettings(@NonNull JSONObject json) {
            super(json);
        }

        @NonNull
        public List<String> getLogTypes() throws JSONException {
            // Unlike getUrls, the logType array is required and throws when missing; empty entries
            // are still skipped.
            JSONArray array = getJson().getJSONArray(LOG_TYPE_KEY);
            List<String> types = new ArrayList<>();
            String type;

            for (int i = 0; i < array.length(); i++) {
                type = array.optString(i);
                if (!TextUtils.isEmpty(type)) {
                    types.add(type);
                }
            }

            return types;
        }
    }

    public static class LogDuplicateFilterSettings extends SettingsFilter {

        LogDuplicateFilterSettings(@NonNull JSONObject json) {
            super(json);
        }

        public long getExpiredTime() throws JSONException {
            // expiredTime must be present and numeric, otherwise JSONException is thrown.
            return getJson().getLong(EXPIRED_TIME_KEY);
        }
    }

    /**
     * Shared base for the three filter settings: it holds the filter's JSON object and reads its
     * enable flag with the same rule as the feature objects.
     */
    private static class SettingsFilter {

        private final JSONObject json;

        SettingsFilter(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        JSONObject getJson() {
            return json;
        }

        public boolean isEnabled() throws JSONException {
            return readEnabled(json);
        }
    }
}
