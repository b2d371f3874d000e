package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * An action button that the user tapped on a notification: its type, the notification, the
 * message and, for a reply, the text entered.
 */
public class PushAction {

    /**
     * The button types of a rich message.
     */
    public enum ActionType {
        REPLY,
        OPEN_URL,
        OPEN_APP,
        DISMISS;

        /**
         * The type of that name, or null for a name that is none of them.
         */
        @Nullable
        public static ActionType from(@Nullable String name) {
            for (ActionType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    @NonNull
    private final ActionType actionType;
    private final int notificationId;
    @Nullable
    private final String notificationChannel;
    @Nullable
    private final CynoVioPushMessage message;
    @Nullable
    private final String userText;

    private PushAction(@NonNull Builder builder) {
        actionType = builder.actionType;
        notificationId = builder.notificationId;
        notificationChannel = builder.notificationChannel;
        message = builder.message;
        userText = builder.userText;
    }

    @NonNull
    public static Builder newBuilder(@NonNull ActionType actionType) {
        return new Builder(actionType);
    }

    @NonNull
    public ActionType getActionType() {
        return actionType;
    }

    public int getNotificationId() {
        return notificationId;
    }

    @Nullable
    public String getNotificationChannel() {
        return notificationChannel;
    }

    @Nullable
    public CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * The text of a reply; null for the other types.
     */
    @Nullable
    public String getUserText() {
        return userText;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushAction{actionType=" + actionType + ", notificationId=" + notificationId
                + ", notificationChannel='" + notificationChannel + "', message=" + message
                + ", userText='" + userText + "'}";
    }

    public static class Builder {
        @NonNull
        private final ActionType actionType;
        private int notificationId;
        @Nullable
        private String notificationChannel;
        @Nullable
        private CynoVioPushMessage message;
        @Nullable
        private String userText;

        private Builder(@NonNull ActionType actionType) {
            this.actionType = actionType;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(@Nullable String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(@Nullable CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder setUserText(@Nullable String userText) {
            this.userText = userText;
            return this;
        }

        @NonNull
        public PushAction build() {
            return new PushAction(this);
        }
    }
}
