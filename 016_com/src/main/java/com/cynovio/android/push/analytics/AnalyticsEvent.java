/*
 * Holds one push analytics event (app key, service zone name, event type, push type, receipt JSON
 * text and a timestamp) as an immutable value that can travel through a Parcel or through Java
 * serialization. A Builder takes the app key and service zone from PushPreferences, then lets
 * callers override them or copy the push type and receipt data from a push message. isValid
 * decides whether an event may be queued, and toRequestBody turns an event into the JSON text sent
 * for it.
 */
package com.cynovio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.util.TextUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * Fixed version id for Java serialization; queued events are stored as serialized bytes, so
     * changing it makes bytes already stored fail to deserialize.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    private static final String TAG = "AnalyticsEvent";

    @Nullable
    private final String mAppKey;
    @Nullable
    private final String mServiceZone;
    @Nullable
    private final String mEventType;
    @Nullable
    private final String mPushType;
    @Nullable
    private final String mReceiptData;
    @NonNull
    private final String mDate;

    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // Kept as the enum constant's name rather than the enum itself; AnalyticsEventSender turns
        // it back into a ServiceZone with ServiceZone.valueOf.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;
        // A null or empty builder date is replaced with the current time as UTC text, so mDate is
        // never empty; a date that was set explicitly is kept as given, unchecked.
        mDate = TextUtil.isEmpty(builder.date) ? DateUtils.toStringFromUtcTime(new Date()) : builder.date;
    }

    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    @Nullable
    public String getPushType() {
        return mPushType;
    }

    @Nullable
    public String getEventType() {
        return mEventType;
    }

    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }

    @NonNull
    public String getDate() {
        return mDate;
    }

    /**
     * Runs the checks in a fixed order, stops at the first failure and logs why: missing app key
     * or zone, then event type, then push type, then receipt data. For example, an OPENED event
     * with push type ADM and null receipt data fails only at the last check.
     */
    public boolean isValid() {
        if (mAppKey == null || mServiceZone == null) {
            PushLog.e(TAG, "CynoVioPush has never been initialized.");
            return false;
        }

        if (!isSupportEventType()) {
            PushLog.e(TAG, "\"" + mEventType + "\" is an unknown event type.");
            return false;
        }

        if (!isSupportPushType()) {
            PushLog.e(TAG, "Push type \"" + mPushType + "\" does not support analytics.");
            return false;
        }

        if (mReceiptData == null) {
            PushLog.e(TAG, "Cannot find receipt data.");
            return false;
        }

        return true;
    }

    /**
     * Only the exact, case-sensitive strings OPENED and RECEIVED are accepted; null is rejected.
     */
    public boolean isSupportEventType() {
        return mEventType != null
                && (mEventType.equals("OPENED")
                || mEventType.equals("RECEIVED"));
    }

    /**
     * Only FCM and ADM pass; any other value, including null, makes isValid fail.
     */
    public boolean isSupportPushType() {
        return mPushType != null
                && (mPushType.equals("FCM") || mPushType.equals("ADM"));
    }

    /**
     * Builds an object with event and eventDateTime and, when receipt data exists, nests it under
     * messageDeliveryReceiptData after parsing it as a JSON object, so receipt text that is not a
     * JSON object throws JSONException.
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        JSONObject requestBody = new JSONObject().put("event", mEventType)
                .put("eventDateTime", mDate);
        if (mReceiptData != null) {
            requestBody.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }
        return requestBody.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    public static class Builder {
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @NonNull
        private final String eventType;
        @Nullable
        private String pushType;
        @Nullable
        private String receiptData;
        @Nullable
        private String date;

        /**
         * The app key and service zone are read from PushPreferences once, here; the setters can
         * replace them afterwards, while the event type is fixed.
         */
        public Builder(@NonNull Context context, @NonNull String eventType) {
            PushPreferences preferences = PushPreferences.getPreferences(context);
            this.appKey = preferences.getAppKey();
            this.serviceZone = preferences.getServiceZone();
            this.eventType = eventType;
        }

        public Builder setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(@Nullable ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Overwrites both the push type and the receipt data with the message's values; calling
         * setPushType or setReceiptData afterwards overrides them again.
         */
        public Builder setPushMessage(@NonNull CynoVioPushMessage pushMessage) {
            this.pushType = pushMessage.getPushType();
            this.receiptData = pushMessage.getReceiptData();
            return this;
        }

        public Builder setPushType(@Nullable String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setReceiptData(@Nullable String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        public Builder setDate(@Nullable String date) {
            this.date = date;
            return this;
        }

        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, so the two methods must
     * change together or fields shift into one another.
     */
    protected AnalyticsEvent(Parcel in) {
        mAppKey = in.readString();
        mServiceZone = in.readString();
        mPushType = in.readString();
        mEventType = in.readString();
        mReceiptData = in.readString();
        String date = in.readString();
        mDate = TextUtil.isEmpty(date) ? DateUtils.toStringFromUtcTime(new Date()) : date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    public static final Parcelable.Creator<AnalyticsEvent> CREATOR = new Parcelable.Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return new AnalyticsEvent(in);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };
}
