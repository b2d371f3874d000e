package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.CynoVioLoggerConfiguration;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

/**
 * The type Logger initialize action.
 */
public class InitializeLoggerAction extends UnityAction {

    private final static String TAG = "CynoVioUnityLogger.InitializeAction";

    /**
     * Targets the single shared CynoVioLogger, unlike the per-project-key loggers kept by
     * InstanceLoggerManager.
     */
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/initialize");
    private static final String PROJECT_KEY_KEY = "projectKey";
    private static final String SERVICE_ZONE_KEY = "serviceZone";
    private static final String ENABLE_CRASH_REPORTER_KEY = "enableCrashReporter";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull final CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(TAG, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // All three values are read before validation. Missing keys read as an empty string, or as
        // false for enableCrashReporter, and that false is what reaches setEnabledCrashReporter.
        String projectKey = payload.optString(PROJECT_KEY_KEY);
        String serviceZone = payload.optString(SERVICE_ZONE_KEY);
        boolean enableCrashReporter = payload.optBoolean(ENABLE_CRASH_REPORTER_KEY);

        // Only projectKey is checked. serviceZone may be absent, in which case the empty string
        // goes to toServiceZone with REAL as the default argument.
        if (TextUtils.isEmpty(projectKey)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Project key does not exist.")
                    .build();
        }
        initialize(projectKey, ServiceZone.toServiceZone(serviceZone, ServiceZone.REAL), enableCrashReporter);
        return NativeMessage.newBuilder(this)
                .build();
    }

    /**
     * Configures the same static CynoVioLogger that LogLoggerAction and ExceptionLoggerAction
     * later send their entries to.
     */
    private void initialize(@NonNull String projectKey, @NonNull ServiceZone serviceZone, boolean enableCrashReporter) {
        CynoVioLoggerConfiguration configuration = CynoVioLoggerConfiguration.newBuilder()
                .setProjectKey(projectKey)
                .setServiceZone(serviceZone)
                .setEnabledCrashReporter(enableCrashReporter)
                .build();
        CynoVioLogger.initialize(configuration);
    }
}
