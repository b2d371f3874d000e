package com.cynovio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: title, body and the provider's data payload. The payload keys
 * "badge", "sound", "clickAction", "richMessage" (JSON: buttons, group, largeIcon, media) and
 * "messageDeliveryReceiptData" (JSON, the receipt that the analytics events send back) give the
 * rest.
 */
public class CynoVioPushMessage implements Parcelable {
    private static final String KEY_BADGE = "badge";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_CLICK_ACTION = "clickAction";
    private static final String KEY_RICH_MESSAGE = "richMessage";
    private static final String KEY_RECEIPT_DATA = "messageDeliveryReceiptData";

    public static final Creator<CynoVioPushMessage> CREATOR = new Creator<CynoVioPushMessage>() {
        @Override
        public CynoVioPushMessage createFromParcel(Parcel in) {
            return new CynoVioPushMessage(in);
        }

        @Override
        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };

    @Nullable
    private final String pushType;
    @Nullable
    private final String title;
    @Nullable
    private final String body;
    @NonNull
    private final Map<String, String> data;
    @Nullable
    private final RichMessage richMessage;

    public CynoVioPushMessage(@NonNull Context context, @Nullable String pushType, @Nullable String title,
                              @Nullable String body, @Nullable Map<String, String> data) {
        this.pushType = pushType;
        this.title = title;
        this.body = body;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        this.richMessage = RichMessage.from(toJson(this.data.get(KEY_RICH_MESSAGE)));
    }

    private CynoVioPushMessage(Parcel in) {
        pushType = in.readString();
        title = in.readString();
        body = in.readString();
        data = new HashMap<>();
        for (int i = in.readInt(); i > 0; i--) {
            data.put(in.readString(), in.readString());
        }
        richMessage = RichMessage.from(toJson(data.get(KEY_RICH_MESSAGE)));
    }

    /**
     * A payload value that is not JSON text is taken as absent.
     */
    @Nullable
    private static JSONObject toJson(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public String getPushType() {
        return pushType;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    /**
     * The whole data payload, title and body included.
     */
    @NonNull
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The badge number, 0 when the payload has none or it is not a number.
     */
    public int getBadgeNumber() {
        try {
            return Integer.parseInt(data.get(KEY_BADGE));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The name of the raw sound resource.
     */
    @Nullable
    public String getSound() {
        return data.get(KEY_SOUND);
    }

    /**
     * The URI that a tap on the notification opens.
     */
    @Nullable
    public String getClickAction() {
        return data.get(KEY_CLICK_ACTION);
    }

    @Nullable
    public RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * Only a message that carries its delivery receipt can be reported.
     */
    public boolean isAnalyticsEnabled() {
        return toJson(getReceiptData()) != null;
    }

    /**
     * The delivery receipt as JSON text (app key, message id and, from the notification hub, the
     * recipient and contact).
     */
    @Nullable
    public String getReceiptData() {
        return data.get(KEY_RECEIPT_DATA);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushType);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "CynoVioPushMessage{pushType='" + pushType + "', title='" + title + "', body='" + body
                + "', data=" + data + '}';
    }
}
