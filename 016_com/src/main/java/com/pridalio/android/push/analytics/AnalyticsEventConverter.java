/*
 * Maps a legacy analytics event onto the current analytics event type so that queued events can be
 * sent again. normalizeEventType accepts only the two event names the legacy class supports, and
 * normalizeEvent simply delegates to it. convert checks the required fields, then copies each
 * field into the current builder, rebuilding the service zone from its stored enum name.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

/**
 * Analytics event converter
 */
@Deprecated
public final class AnalyticsEventConverter {
    /**
     * Normalize event type
     *
     * @param eventType Event type.
     * @return Normalized event type.
     */
    @NonNull
    public static String normalizeEventType(@NonNull String eventType) {
        // A null argument fails here with a NullPointerException, as switching on a null string
        // does; any name other than the two cases throws IllegalArgumentException.
        switch (eventType) {
            case "OPENED": {
                return "OPENED";
            }

            case "RECEIVED": {
                return "RECEIVED";
            }

            default: {
                throw new IllegalArgumentException("EventType not matched.");
            }
        }
    }

    /**
     * Normalize event
     *
     * @param eventType Event type.
     * @return Normalized event.
     */
    @NonNull
    public static String normalizeEvent(@NonNull String eventType) {
        return normalizeEventType(eventType);
    }

    /**
     * Converts to the {@link com.cynovio.android.push.analytics.AnalyticsEvent}.
     *
     * @param context        Context.
     * @param analyticsEvent Analytics event.
     * @return {@link com.cynovio.android.push.analytics.AnalyticsEvent}.
     */
    @NonNull
    public static com.cynovio.android.push.analytics.AnalyticsEvent convert(@NonNull Context context, @NonNull AnalyticsEvent analyticsEvent) {
        if (analyticsEvent.getEventType() == null) {
            throw new IllegalArgumentException("EventType is null.");
        }

        // Checked before ServiceZone.valueOf, which rejects null; a non-null name that matches no
        // constant still makes valueOf throw IllegalArgumentException.
        if (analyticsEvent.getServiceZone() == null) {
            throw new IllegalArgumentException("ServiceZone's name is null.");
        }

        return new com.cynovio.android.push.analytics.AnalyticsEvent.Builder(context, normalizeEventType(analyticsEvent.getEventType()))
                .setAppKey(analyticsEvent.getAppKey())
                .setServiceZone(ServiceZone.valueOf(analyticsEvent.getServiceZone()))
                .setPushType(analyticsEvent.getPushType())
                .setReceiptData(analyticsEvent.getReceiptData())
                .setDate(analyticsEvent.getDate())
                .build();
    }
}
