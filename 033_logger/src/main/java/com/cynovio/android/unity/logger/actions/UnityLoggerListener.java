/*
 * Turns CynoVioLogger callbacks into messages for the Unity side. Each of the four event handlers
 * builds a NativeMessage whose URI path ends in listener/<event>. The message carries the log
 * entry as JSON, plus the filter or the error text where the event has one. It is sent through
 * UnitySendMessageCallback to the Unity method name that ListenerMethods read from the
 * setLoggerListener payload. The originating action is kept only for its transaction id, so every
 * event message links back to the request that registered the listener.
 */
package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.CynoVioLoggerListener;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.LogEntryExtension;
import com.cynovio.android.unity.logger.LogFilterExtension;

import org.json.JSONException;
import org.json.JSONObject;

final class UnityLoggerListener implements CynoVioLoggerListener {
    /**
     * Each constant is both the payload field holding a Unity method name and the last path
     * segment of the URI for that event's message.
     */
    private static final String SUCCESS_KEY = "success";
    private static final String FILTER_KEY = "filter";
    private static final String SAVE_KEY = "save";
    private static final String ERROR_KEY = "error";

    private UnityAction mAction;

    private ListenerMethods mListenerMethods;

    static final class ListenerMethods {
        private String mSuccess;
        private String mFilter;
        private String mSave;
        private String mError;

        /**
         * All four names are required; getString throws JSONException on the first missing or null
         * one, and SetLoggerListenerLoggerAction turns that into an INVALID_PARAMETER reply.
         */
        ListenerMethods(JSONObject jsonObject) throws JSONException {
            mSuccess = jsonObject.getString(SUCCESS_KEY);
            mFilter = jsonObject.getString(FILTER_KEY);
            mSave = jsonObject.getString(SAVE_KEY);
            mError = jsonObject.getString(ERROR_KEY);
        }

        String getSuccess() {
            return mSuccess;
        }

        String getFilter() {
            return mFilter;
        }

        String getSave() {
            return mSave;
        }

        String getError() {
            return mError;
        }
    }

    UnityLoggerListener(@NonNull UnityAction action, @NonNull ListenerMethods listenerMethods) {
        mAction = action;
        mListenerMethods = listenerMethods;
    }

    @Override
    public void onSuccess(@NonNull LogEntry log) {
        final NativeMessage.Builder builder = messageBuilderWithLog(log, SUCCESS_KEY);

        // A new callback object is made for each event, aimed at the Unity method name given for
        // success events.
        final UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getSuccess());
        callback.onCallback(builder.build().toString());
    }

    @Override
    public void onFilter(@NonNull LogEntry log, @NonNull LogFilter filter) {
        final NativeMessage.Builder builder = messageBuilderWithLog(log, FILTER_KEY);
        // Filter events also send the filter that rejected the log, as JSON under "filter", next
        // to the log itself.
        builder.put("filter", LogFilterExtension.toJsonObject(filter));

        final UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getFilter());
        callback.onCallback(builder.build().toString());
    }

    @Override
    public void onSave(@NonNull LogEntry log) {
        final NativeMessage.Builder builder = messageBuilderWithLog(log, SAVE_KEY);

        final UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getSave());
        callback.onCallback(builder.build().toString());
    }

    @Override
    public void onError(@NonNull LogEntry log, @NonNull Exception exception) {
        // Error events add the exception's message text under "errorMessage" so the Unity side
        // sees why the log failed.
        final NativeMessage.Builder builder = messageBuilderWithLog(log, ERROR_KEY).put("errorMessage", exception.getMessage());

        final UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getError());
        callback.onCallback(builder.build().toString());
    }

    private NativeMessage.Builder messageBuilderWithLog(@NonNull LogEntry logEntry, @NonNull String callbackMethodKey) {
        // The path is built from "logger" plus the segments "listener" and the event key; for a
        // save event that is listener/save, which lets Unity tell the four kinds apart.
        final CynoVioUnityUri uri = CynoVioUnityUri.of("logger", new String[]{"listener", callbackMethodKey});

        // The transaction id is read from the stored action each time an event fires, not captured
        // when the listener was built.
        return NativeMessage.newBuilder(uri.toString(), mAction.getTransactionId())
                .put("log", LogEntryExtension.toJsonObject(logEntry));
    }
}
