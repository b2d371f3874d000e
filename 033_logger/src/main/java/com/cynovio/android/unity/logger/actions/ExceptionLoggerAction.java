package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cynovio.android.crash.ExceptionLog;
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

public class ExceptionLoggerAction extends UnityAction {

  private static final String TAG = ExceptionLoggerAction.class.getSimpleName();

  private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/exception");
  private static final String LEVEL_KEY = "logLevel";
  private static final String LOG_TYPE_KEY = "logType";
  private static final String MESSAGE_KEY = "message";
  private static final String DUMP_DATA_KEY = "dmpData";
  private static final String USER_FIELDS_KEY = "userFields";

  /**
   * Get UnityUri, which UnityAction recognizes.
   *
   * @return the uri
   */
  @Override
  protected CynoVioUnityUri getUri() {
    return ACTION_URI;
  }

  @NonNull
  @Override
  protected final NativeMessage action(@NonNull CynoVioUnityRequest request) {
    final JSONObject payload = request.getPayload();
    UnityLog.d(TAG, "payload: " + payload);
    if (payload == null) {
      return NativeMessage.newBuilder(this)
              .setSuccess(false)
              .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
              .setResultMessage("Payload does not exist in received message")
              .build();
    }
    // The failure message embeds the whole payload pretty-printed with a four-space indent, so the
    // caller can see which of logLevel, logType, message or dmpData was missing.
    if (!ValidatePayload.hasParameters(payload, new String[]{LEVEL_KEY, LOG_TYPE_KEY, MESSAGE_KEY, DUMP_DATA_KEY})) {
      return NativeMessage.newBuilder(this)
              .setSuccess(false)
              .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
              .setResultMessage(String.format("Exception doesn't receive all parameters.\n%s", jsonToString(payload, 4)))
              .build();
    }

    String dumpData = payload.optString(DUMP_DATA_KEY);
    // Even when dmpData is present, an empty string is rejected here. optString also yields an
    // empty string for a missing key.
    if (TextUtils.isEmpty(dumpData)) {
      return NativeMessage.newBuilder(this)
              .setSuccess(false)
              .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
              .setResultMessage("DumpData cannot be null or empty.")
              .build();
    }

    Map<String, Object> userFields = null;
    JSONObject userFieldsJson = payload.optJSONObject(USER_FIELDS_KEY);
    // userFields is optional. If the JSON cannot be converted, the error is logged and the report
    // goes ahead with null user fields.
    if (userFieldsJson != null) {
      try {
        userFields = new Json(userFieldsJson).toMap();
      } catch (JSONException e) {
        UnityLog.e(TAG, e.getMessage(), e);
      }
    }

    // The level string is passed as it is, with NONE as the default argument given to toLevel. The
    // transaction id comes from the base UnityAction.
    report(payload.optString(LOG_TYPE_KEY), LogLevel.toLevel(payload.optString(LEVEL_KEY), LogLevel.NONE), payload.optString(MESSAGE_KEY), dumpData, getTransactionId(), userFields);
    return NativeMessage.newBuilder(this)
            .build();
  }

  private static void report(@NonNull String logType, @NonNull LogLevel logLevel, @NonNull String logMessage, @NonNull String dumpData, @NonNull String transactionId, @Nullable Map<String, Object> userFields) {
    // Crash style and symbol method are fixed to "unity-cs" and "none" for every report from this
    // action.
    ExceptionLog log = new ExceptionLog.Builder()
            .setLogType(logType)
            .setLogLevel(logLevel)
            .setLogMessage(logMessage)
            .setCrashStyle("unity-cs")
            .setCrashSymbolMethod("none")
            .setCrashDumpData(dumpData)
            .setUserFields(userFields)
            .setTransactionId(transactionId)
            .build();

    CynoVioLogger.report(log);
  }

  @NonNull
  private String jsonToString(@NonNull JSONObject json, int indentSpaces) {
    try {
      // toString(int) can throw JSONException, and in that case the compact single-line form is
      // returned instead.
      return json.toString(indentSpaces);
    } catch (JSONException e) {
      return json.toString();
    }
  }
}
