package com.pridalio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.util.TextUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push Analytics Event
 *
 * @deprecated Use {@link com.cynovio.android.push.analytics.AnalyticsEvent} instead of this class.
 */
@Deprecated
public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * Fixed so events stored with Java serialization can still be read back by
     * AnalyticsEventMigrator. Changing it makes ObjectInputStream reject the stored entries, which
     * the migrator then logs and skips.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    private static final String TAG = "AnalyticsEvent";

    @Nullable
    private final String mAppKey;
    @Nullable
    private final String mServiceZone;
    @Nullable
    private final String mPushType;
    @Nullable
    private final String mEventType;
    @Nullable
    private final String mReceiptData;
    /**
     * Never null: both constructors fall back to the current UTC time when no date is given.
     */
    @NonNull
    private final String mDate;

    /**
     * Default constructor. Creates a new instance with the builder.
     *
     * @param builder The builder for a new instance.
     */
    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // Stored as the enum constant name so AnalyticsEventConverter can restore it with
        // ServiceZone.valueOf. A null zone stays null and makes isValid fail.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;
        // A missing date is filled in at build time, not when the builder was created.
        mDate = DateUtils.toStringFromUtcTime(builder.date != null ? builder.date : new Date());
    }

    /**
     * Constructor
     *
     * @param appKey      Unique key of registered app.
     * @param serviceZone Name of the service zone.
     * @param pushType    Push type (FCM or ADM).
     * @param eventType   Event type (OPENED or RECEIVED).
     * @param receiptData Raw message data.
     * @param date        Date values.
     */
    private AnalyticsEvent(@Nullable String appKey, @Nullable String serviceZone, @Nullable String pushType, @Nullable String eventType, @Nullable String receiptData, @Nullable String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;
        // Covers both a null and an empty string read from a parcel. In that case the event gets
        // the time it was unparcelled instead of its original time.
        if (TextUtil.isEmpty(date)) {
            date = DateUtils.toStringFromUtcTime(new Date());
        }
        mDate = date;
    }

    /**
     * Gets the app key of the target application.
     *
     * @return Unique key of registered app.
     */
    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Gets name of the service zone.
     *
     * @return Name of service zone.
     */
    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * Gets push type (FCM or ADM)
     *
     * @return Push type.
     */
    @Nullable
    public String getPushType() {
        return mPushType;
    }

    /**
     * Gets event type (OPENED or RECEIVED)
     *
     * @return Event type.
     */
    @Nullable
    public String getEventType() {
        return mEventType;
    }

    /**
     * Gets raw message data.
     *
     * @return Raw message data.
     */
    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }

    /**
     * Gets date value.
     *
     * @return The date value when the {@link AnalyticsEvent} has occurred in UTC format.
     */
    @NonNull
    public String getDate() {
        return mDate;
    }

    /**
     * Whether or not the event data is valid.
     *
     * @return {@code true} if the event data is valid, {@code false} otherwise.
     */
    public boolean isValid() {
        // Both default to the values in PushPreferences unless the builder overrides them, so null
        // means nothing was stored there. The checks stop at the first failure, so only one error
        // is logged per call.
        if (mAppKey == null || mServiceZone == null) {
            PushLog.e(TAG, "ToastPush has never been initialized.");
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
     * Whether or not the type of event is supported.
     *
     * @return {@code true} if the event types are supported, {@code false} otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isSupportEventType() {
        // Matching is case-sensitive, so "opened" is rejected. These are the only two values
        // AnalyticsEventConverter.normalizeEventType accepts.
        return mEventType != null && (mEventType.equals("OPENED") ||
                mEventType.equals("RECEIVED"));
    }

    /**
     * Whether or not the type of push service is supported.
     *
     * @return {@code true} if the push service types are supported, {@code false} otherwise.
     */
    public boolean isSupportPushType() {
        // Any other push type, including null, makes isValid return false.
        return mPushType != null && (mPushType.equals("FCM") ||
                mPushType.equals("ADM"));
    }

    /**
     * Creates a JSON body.
     *
     * @return A new {@code String} instance of this {@link AnalyticsEvent} with extended datum in
     * JSON body format.
     * @throws JSONException if an error occurs while converting to JSON type.
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        // org.json drops a key whose value is null, so a null event type leaves out "event"
        // instead of writing null.
        JSONObject jsonBody = new JSONObject()
                .put("event", mEventType)
                .put("eventDateTime", mDate);

        // Receipt data must be the text of a JSON object; anything else throws JSONException. When
        // it is null the key is left out.
        if (mReceiptData != null) {
            jsonBody.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }

        return jsonBody.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public String toString() {
        return "AnalyticsEvent{" + "appKey='" + mAppKey + '\'' + ", serviceZone=" + mServiceZone + ", eventType='" + mEventType + '\'' + ", pushType='" + mPushType + '\'' + ", receiptData='" + mReceiptData + '\'' + ", date='" + mDate + '\'' + '}';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order that {@link #CREATOR} reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    /**
     * To create Analytics event on parcels
     */
    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel source) {
            // Must read in the exact order writeToParcel writes. Every field is a plain string, so
            // swapping two reads goes unnoticed and moves values between fields.
            String appKey = source.readString();
            String serviceZone = source.readString();
            String pushType = source.readString();
            String eventType = source.readString();
            String receiptData = source.readString();
            String date = source.readString();
            // Uses the string constructor so the service zone name is kept as written, with no
            // enum lookup.
            return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, date);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    /**
     * {@link AnalyticsEvent} Builder
     */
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
        private Date date;

        /**
         * Prepares a new {@link AnalyticsEvent} builder.
         *
         * @param context   Context for the application.
         * @param eventType Event type (OPENED or RECEIVED).
         * @see #setAppKey(String)
         * @see #setServiceZone(ServiceZone)
         */
        public Builder(@NonNull Context context, @NonNull String eventType) {
            // Defaults come from stored preferences, and setAppKey and setServiceZone override
            // them. Either may be null if nothing was stored.
            final PushPreferences preferences = PushPreferences.getPreferences(context);
            appKey = preferences.getAppKey();
            serviceZone = preferences.getServiceZone();

            this.eventType = eventType;
        }

        /**
         * Sets the app key of target application.
         *
         * @param appKey Unique key of registered app.
         * @return The current instance of this {@link Builder}.
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone Service zone.
         * @return The current instance of this {@link Builder}.
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets push type (FCM or ADM)
         *
         * @param pushType Push type.
         * @return The current instance of this {@link Builder}.
         */
        public Builder setPushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * Sets raw message data.
         *
         * @param receiptData Raw message data.
         * @return The current instance of this {@link Builder}.
         */
        public Builder setReceiptData(@Nullable String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * Sets date of this {@link Builder}.
         *
         * @param date The date when the push has been received.
         * @return The current instance of this {@link Builder}.
         */
        public Builder setDate(@Nullable Date date) {
            this.date = date;
            return this;
        }

        /**
         * Creates an instance of {@link AnalyticsEvent}.
         *
         * @return The new instance of this {@link Builder}.
         */
        @NonNull
        public AnalyticsEvent build() {
            // With no date set, each call stamps the time of that call, so two builds from one
            // builder can differ.
            return new AnalyticsEvent(this);
        }
    }
}
