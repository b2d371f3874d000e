package com.cynovio.android.audit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CoreManager;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.CoreLogger;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * 로그 수집기입니다.<br>
 * 지정된 URL로 로그를 전송합니다.
 */
public class AuditLogger {
    /**
     * Shared by every caller; only the first getInstance call builds it, and the fields below are
     * then fixed for the life of the process.
     */
    private static final String TAG = "AuditLogger";
    /**
     * The endpoint is assembled at class load from two fragments by StringMerger; change both
     * fragments together, never one alone.
     */
    private static final String logUrl = StringMerger.mergeStrings("hts/ailgcahnnlusriecm", "tp:/p-onrs.hcodevc.o");
    private static final String projectKey = "YOUR_PROJECT_KEY";
    private static final String secretKey = "YOUR_SECRET_KEY";
    private static final ApiVersion apiVersion = ApiVersion.V2;
    private static final String sdkVersion = "1.13.0";
    private static final String platform = "Android";
    private static final String osVersion = Build.VERSION.RELEASE;

    /**
     * Guards creation of the single instance; instance is only written while holding this lock.
     */
    private static final Object lock = new Object();
    private static AuditLogger instance;

    private String packageName;
    private String appName;
    private String appVersion;

    private String deviceId;
    private String setupId;
    private String launchedId;

    private String countryCode;
    private String deviceModel;

    @Nullable
    private CoreLogger logger;

    /**
     * 주어진 Context를 이용하여 Core logger를 생성합니다.
     *
     * @param context Android 시스템에서 애플리케이션의 현재 상태에 대한 전역 정보를 가져오기 위한 Interface
     */
    private AuditLogger(@NonNull Context context) {
        // Created first and may stay null if the URL is rejected; in that case log() silently
        // drops every call.
        logger = createLogger(context);

        packageName = ApplicationInfo.getPackageName(context);
        appName = ApplicationInfo.getLabel(context);
        appVersion = ApplicationInfo.getVersionName(context);
        // These identifiers are read once here, so every log from this instance carries the same
        // values until the process ends.
        deviceId = CoreManager.getInstance().getDeviceId(context);
        setupId = CoreManager.getInstance().getInstallationId(context);
        launchedId = CoreManager.getInstance().getSessionId();
        countryCode = TelephonyInfo.getSimCountryIso(context);
        deviceModel = DeviceInfo.getDeviceModel();

        // With no SIM country (no SIM or empty value), the locale's country is used instead.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
    }

    /**
     * 서버에 전송할 로그 수집기인 CoreLogger를 생성합니다.
     *
     * @param context Android 시스템에서 애플리케이션의 현재 상태에 대한 전역 정보를 가져오기 위한 Interface
     * @return CoreLogger instance
     */
    @Nullable
    private static CoreLogger createLogger(@NonNull Context context) {
        String projectKey = AuditLogger.projectKey;
        CoreLogger result = null;
        try {
            // The application context is passed so the long-lived logger does not hold on to the
            // caller's Activity.
            result = new CoreLogger(context.getApplicationContext(),
                    logUrl,
                    apiVersion,
                    projectKey,
                    sdkVersion);
            // start() runs only after construction succeeds; a MalformedURLException skips it and
            // returns null.
            result.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * AuditLogger싱글턴 객체를 요청합니다.
     *
     * @param context Android 시스템에서 애플리케이션의 현재 상태에 대한 전역 정보를 가져오기 위한 Interface
     * @return AuditLogger instance
     */
    @NonNull
    public static AuditLogger getInstance(@NonNull Context context) {
        // The first caller's context builds the instance; contexts passed later are ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new AuditLogger(context);
            }
        }

        return instance;
    }

    /**
     * 특정 로그타입, 로그레벨과 로그메시지로 로그를 서버에 전송합니다.
     *
     * @param logType   로그 타입을 정의합니다
     * @param logLevel  로그 Level 을 정의합니다
     * @param logBody   기록할 로그를 정의합니다
     * @param extraData 추가로 기록할 기타 항목을 정의합니다
     */
    public void log(@NonNull String logType, @NonNull LogLevel logLevel,
                    @NonNull String logBody, @Nullable Map<String, Object> extraData) {
        // Without a logger nothing is sent and no error is reported.
        if (logger != null) {
            LogData logData = new LogData();
            logData.setLogType(logType);
            logData.setLogLevel(logLevel);
            logData.setLogMessage(logBody);

            logData.put("appID", packageName);
            logData.put("appName", appName);
            logData.put("appVersion", appVersion);
            logData.put("os", platform);
            logData.put("osVersion", osVersion);
            logData.put("deviceID", deviceId);
            logData.put("setupID", setupId);
            logData.put("launchedID", launchedId);
            logData.put("countryCode", countryCode);
            logData.put("deviceModel", deviceModel);

            // Extra fields are added after the standard fields; a null map adds nothing.
            if (extraData != null) {
                logData.putAll(extraData);
            }

            logger.log(logData);
        }
    }
}
