/*
 * Sends at most one "sdk-audit" INFO log per function name for each app version through
 * AuditLogger. shouldLog compares the app's current version code and name with the pair
 * VersionStore saved for that function, saves the current pair, and caches the decision in
 * sentFunctions. After a send, logUsageWithExtras sets the cached flag to false, so later calls in
 * the same process skip the function. Every method is static synchronized on this class, so all
 * access to the shared map goes through the one class lock.
 */
package com.cynovio.android.audit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.logger.LogLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class SdkUsageAudit {

    private static final String LOG_TYPE = "sdk-audit";
    private static final String LOG_DESCRIPTION = "NHN Cloud SDK usage log.";

    /**
     * Per-process cache mapping function name to "still needs logging". A key's presence means
     * shouldLog has already checked the persisted versions for it during this process.
     */
    private static final Map<String, Boolean> sentFunctions = new HashMap<>();

    /**
     * With SOURCE retention the annotation itself is dropped at compile time; only its string
     * constants stay usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleName {
        String NBI = "nbi";
        String LOG_AND_CRASH = "l&c";
        String CRASH_REPORTER_NDK = "crash-reporter-ndk";

        String IAP_GOOGLE = "iap-google";
        String IAP_ONESTORE = "iap-onestore";
        String IAP_ONESTORE_V16 = "iap-onestore-v16";
        String IAP_ONESTORE_V19 = "iap-onestore-v19";
        String IAP_ONESTORE_V21 = "iap-onestore-v21";
        String IAP_GALAXY = "iap-galaxy";
        String IAP_AMAZON = "iap-amazon";
        String IAP_HUAWEI = "iap-huawei";
        String IAP_MYCARD = "iap-mycard";

        String PUSH_FCM = "push-fcm";
        String PUSH_ADM = "push-adm";

        String OCR_CREDIT_CARD = "ocr-credit-card";
        String OCR_ID_CARD = "ocr-id-card";
    }

    public static synchronized void logUsage(@NonNull Context context, @NonNull String functionName) {
        logUsageWithExtras(context, functionName, null);
    }

    /**
     * The extras are added after "sdkFunction", so an extras key of that name replaces it.
     * AuditLogger.log then adds these fields after its own device and app fields, so they can
     * override those too.
     */
    public static synchronized void logUsageWithExtras(@NonNull Context context, @NonNull String functionName, @Nullable Map<String, Object> extras) {
        if (shouldLog(context, functionName)) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("sdkFunction", functionName);

            if (extras != null) {
                fields.putAll(extras);
            }

            sendLog(context, fields);
            // Clearing the flag after the send keeps repeated calls from sending duplicates until
            // the process restarts.
            setNeedsLog(functionName, false);
        }
    }

    private static synchronized void sendLog(@NonNull Context context, @NonNull Map<String, Object> extraData) {
        AuditLogger logger = AuditLogger.getInstance(context);
        logger.log(LOG_TYPE, LogLevel.INFO, LOG_DESCRIPTION, extraData);
    }

    private static synchronized boolean shouldLog(@NonNull Context context, @NonNull String functionName) {
        if (!sentFunctions.containsKey(functionName)) {
            // Example: the stored pair is 0 and null (nothing saved yet) and the app is 5/"1.2",
            // so the log is sent. On a later launch still at 5/"1.2" it is skipped. After an
            // update to 6/"1.3" it is sent again.
            int appVersionCode = ApplicationInfo.getVersionCode(context);
            String appVersionName = ApplicationInfo.getVersionName(context);

            // A null name becomes "unknown" so that equalsIgnoreCase has a receiver and
            // saveVersionName never gets null.
            if (appVersionName == null) {
                appVersionName = "unknown";
            }

            VersionStore store = new VersionStore(context);

            boolean needsLog = true;
            if (appVersionCode == store.getVersionCode(functionName) && appVersionName.equalsIgnoreCase(store.getVersionName(functionName))) {
                needsLog = false;
            }

            // The current version is saved before any log is sent, so the next process sees this
            // version as already handled.
            store.saveVersionCode(functionName, appVersionCode);
            store.saveVersionName(functionName, appVersionName);

            sentFunctions.put(functionName, needsLog);
        }

        Boolean needsLog = sentFunctions.get(functionName);
        // Treats a missing entry as "do not log".
        return needsLog != null ? needsLog.booleanValue() : false;
    }

    private static synchronized void setNeedsLog(@NonNull String functionName, boolean needsLog) {
        sentFunctions.put(functionName, needsLog);
    }
}
