/*
 * Sends one queued analytics event on a worker thread and reports whether the queue may discard
 * it. It parses the receipt JSON, picks a notification-hub client when the receipt carries contact
 * fields and a regular push client otherwise, and calls sendEvent on that client. A true result
 * means the event is finished, whether it was sent, could not be sent, or was rejected; false
 * means it should stay queued and be retried.
 */
package com.cynovio.android.push.analytics.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.client.PushClient;
import com.cynovio.android.push.api.client.PushClients;
import com.cynovio.android.push.audit.PushAuditLogger;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEventSender {
    private static final String TAG = "nncka";

    @NonNull
    private final Context context;
    @NonNull
    private final AnalyticsEvent event;

    AnalyticsEventSender(@NonNull Context context, @NonNull AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    @NonNull
    private static PushClient createClient(@NonNull String appKey, @NonNull String pushType, @NonNull ServiceZone serviceZone) {
        if ("NOTIFICATION_HUB".equals(pushType)) {
            return PushClients.createNotificationHubClient(appKey, serviceZone);
        }
        return PushClients.createPushClient(appKey, serviceZone);
    }

    /**
     * All three keys must be present; for example, a receipt with contactIndex and contactType but
     * no contact is sent through the regular push client.
     */
    private static boolean hasContactInfo(@NonNull JSONObject receiptJsonData) {
        return receiptJsonData.has("contactIndex")
                && receiptJsonData.has("contactType")
                && receiptJsonData.has("contact");
    }

    private void logError(@NonNull String message, @Nullable Throwable throwable) {
        PushAuditLogger.traceError(context, "ANALYTICS", message, null, throwable);
    }

    @WorkerThread
    boolean send() {
        String eventType = event.getEventType();
        if (eventType == null) {
            return true;
        }

        String appKey = event.getAppKey();
        String eventDateTime = event.getDate();
        String receiptData = event.getReceiptData();

        JSONObject receiptJsonData = null;
        if (receiptData != null) {
            try {
                receiptJsonData = new JSONObject(receiptData);
            } catch (JSONException e) {
                PushLog.e(TAG, "Failed to parse receipt data", e);
            }
        }

        String pushType = "PUSH";
        if (receiptJsonData != null && hasContactInfo(receiptJsonData)) {
            pushType = "NOTIFICATION_HUB";
        }

        String serviceZone = event.getServiceZone();
        if (appKey == null || serviceZone == null) {
            return true;
        }
        PushClient client = createClient(appKey, pushType, ServiceZone.valueOf(serviceZone));

        try {
            client.sendEvent(eventType, eventDateTime, receiptJsonData);

        } catch (PushApiException e) {
            // Only an exception code of -1 keeps the event queued; any other code is recorded
            // through the audit logger and the event is treated as done.
            if (e.getCode() == -1) {
                return false;
            }
            logError("Failed to send analytics data", e);
        }
        return true;
    }
}
