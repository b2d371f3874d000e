package com.cynovio.android.launching;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Launching manager.
 */
public class LaunchingManager {
    /**
     * Gets debug output through the process-wide LaunchingLog switch.
     */
    private static final String CACHE_NAME = "nncba";
    /**
     * Launching API version.
     */
    private static final String API_VERSION = "v3.0";
    /**
     * Configuration API version.
     */
    private static final String CONFIG_API_VERSION = "V1";
    /**
     * Real mode app key.
     */
    private static final String REAL_ZONE_KEY = "YOUR_REAL_APP_KEY";
    /**
     * Alpha mode app key.
     */
    private static final String ALPHA_ZONE_KEY = "YOUR_ALPHA_APP_KEY";

    /**
     * Module name used in configuration API.
     */
    private static final String MODULE_NAME = "launching";

    private final Context context;
    private final LaunchingApi launchingApi;
    private final String projectId;
    private final ServiceZone serviceZone;
    private final LaunchingPreferences preferences;

    private LaunchingSettings launchingSettings;
    private boolean loaded;

    /**
     * Generates and returns {@link LaunchingManager} instance.
     *
     * @param context     the context
     * @param serviceZone the service zone
     * @param projectId   the launching project id
     */
    public LaunchingManager(
            @NonNull Context context,
            @NonNull ServiceZone serviceZone,
            @NonNull String projectId) {
        // Each instance owns its own result cache. Two managers for the same project each send one
        // request of their own.
        this.context = context;
        this.launchingApi = new LaunchingApi(serviceZone, API_VERSION, getZoneKey(serviceZone));
        this.projectId = projectId;
        this.serviceZone = serviceZone;
        this.preferences = new LaunchingPreferences(context);
    }

    /**
     * Gets launching information.
     *
     * @return returns launching information if successful, otherwise returns null.
     */
    @Nullable
    @WorkerThread
    private LaunchingSettings loadLaunchingInfo() {
        // The network comes first. A fresh result overwrites the stored copy for this project id,
        // and the stored copy is read only when the request yields nothing.
        LaunchingSettings requestedSettings = requestLaunchingInfo();

        // If new launching information is exists, caches the launching information
        if (requestedSettings != null) {
            // Stores the "launching" object, which is the shape that LaunchingSettings(String)
            // parses back.
            preferences.putLaunchingInfo(projectId, requestedSettings.getJson().toString());
            return requestedSettings;
        }

        // If new launching information is not exists, try to load from cache
        String json = preferences.getLaunchingInfo(projectId);
        // A missing, empty or unparsable stored copy makes the whole load return null.
        if (!TextUtil.isEmpty(json)) {
            try {
                return new LaunchingSettings(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Requests launching information to launching server.
     *
     * @return returns launching information if successful, otherwise returns null.
     */
    @Nullable
    private LaunchingSettings requestLaunchingInfo() {
        DefaultHttpResponse res;
        try {
            // Every failure below returns null so that loadLaunchingInfo falls back to the stored
            // copy. URL-building errors arrive here as IOException too.
            res = launchingApi.requestConfigurations(MODULE_NAME, CONFIG_API_VERSION, projectId);
        } catch (IOException e) {
            return null;
        }

        if (!res.isSuccessful()) {
            return null;
        }

        String body = res.getBody();
        if (body == null) {
            return null;
        }

        LaunchingResult result;
        try {
            result = new LaunchingResult(body);
            if (result.isSuccessful()) {
                // Can be null even when the call succeeds, if the body has no "launching" object.
                return result.getLaunchingSettings();
            }

            // If the result code is 90404, write a metric for the unregistered project
            if (result.getResultCode() == 90404) {
                reportResultError(9001, result, body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gets the launching app key of real and alpha zone.
     *
     * @param serviceZone the service zone
     * @return the launching app key
     */
    @NonNull
    private String getZoneKey(@NonNull ServiceZone serviceZone) {
        // Every zone other than ALPHA uses the real key.
        String zoneKey = REAL_ZONE_KEY;
        if (ServiceZone.ALPHA.equals(serviceZone)) {
            zoneKey = ALPHA_ZONE_KEY;
        }
        return zoneKey;
    }

    /**
     * Gets the launching information. The result of the first call is cached and returned afterwards.
     *
     * @return returns {@link LaunchingSettings} instance if successful, otherwise null.
     */
    @Nullable
    @WorkerThread
    public synchronized LaunchingSettings getLaunching() {
        // The first call blocks on a network request, so it has to run off the UI thread.
        Validate.runningNotOnUiThread(LaunchingManager.class.getCanonicalName() + "#getLaunching() method should be called from the worker thread");

        // The loaded flag, not a null check, marks completion. A null result is also remembered,
        // and the server is not asked again for this instance. The method is synchronized, so
        // concurrent first callers share one request.
        if (loaded) {
            logDebug("Returns the cached launch information.");
            return launchingSettings;
        }

        logDebug("Request launch information.");
        LaunchingSettings settings = loadLaunchingInfo();
        launchingSettings = settings;
        loaded = true;
        return settings;
    }

    private void reportResultError(int errorCode, @NonNull LaunchingResult result, @Nullable String responseString) {
        // Example: code 90404 with message "x" gives "90404:x".
        String errorMessage = result.getResultCode() + ":" + result.getResultMessage();
        reportError(errorCode, errorMessage, responseString);
    }

    private void reportError(int errorCode, @Nullable String errorMessage, @Nullable String responseString) {
        Map<String, Object> logFields = null;
        if (responseString != null) {
            logFields = new HashMap<>();
            logFields.put("responseBody", responseString);
        }

        LaunchingAuditLogger.logError(context, projectId, serviceZone, errorCode, errorMessage, logFields);
    }

    private void logDebug(@NonNull String message) {
    }
}
