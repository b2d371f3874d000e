package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.util.Json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogLoggerAction extends UnityAction {

  private final static String TAG = "CynoVioUnityLogger.LogAction";

  private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/log");
  private static final String LEVEL_KEY = "level";
  private static final String MESSAGE_KEY = "message";

  @Override
  protected CynoVioUnityUri getUri() {
    return ACTION_URI;
  }

  @NonNull
  @Override
  protected NativeMessage action(@NonNull final CynoVioUnityRequest request) {
    final JSONObject payload = request.getPayload();
    UnityLog.d(TAG, "payload: " + payload);
    if (payload == null) {
      return NativeMessage.newBuilder(this)
              .setSuccess(false)
              .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
              .setResultMessage("Payload does not exist in received message")
              .build();
    }
    // The payload's own log type is not read, because every entry from this action is typed NORMAL
    // in log.
    if (!ValidatePayload.hasParameters(payload, new String[]{LEVEL_KEY, MESSAGE_KEY})) {
      return NativeMessage.newBuilder(this)
              .setSuccess(false)
              .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
              .setResultMessage(String.format("Log must have %s, %s parameters", LEVEL_KEY, MESSAGE_KEY))
              .build();
    }

    String level = payload.optString(LEVEL_KEY);
    String message = payload.optString(MESSAGE_KEY);

    Map<String, Object> userFields = null;
    JSONObject userFieldsJson = payload.optJSONObject("userFields");
    // If userFields cannot be converted, the error is logged and the entry is sent without user
    // fields rather than failing the request.
    if (userFieldsJson != null) {
      try {
        userFields = new Json(userFieldsJson).toMap();
      } catch (JSONException e) {
        UnityLog.e(TAG, e.getMessage(), e);
      }
    }

    // The level is upper-cased before LogLevel.valueOf, so "info" resolves as INFO.
    log(LogLevel.valueOf(level.toUpperCase()), message, userFields);
    return NativeMessage.newBuilder(this)
            .build();
  }

  /**
   * User fields are set on the already built entry, and only when a map exists, before the entry
   * goes to the static logger.
   */
  private static void log(@NonNull LogLevel logLevel, @NonNull String logMessage, @Nullable Map<String, Object> userFields) {
    LogEntry log = LogEntry.newBuilder()
            .setLogLevel(logLevel)
            .setLogType("NORMAL")
            .setLogMessage(logMessage)
            .build();

    if(userFields != null) {
      log.setUserFields(userFields);
    }

    CynoVioLogger.log(log);
  }
}
