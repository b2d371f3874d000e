package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A received message as the app's receiver gets it: the message and the notification channel it
 * is shown in.
 */
public class CynoVioRemoteMessage {
    @NonNull
    private final String channelId;
    @Nullable
    private final CynoVioPushMessage message;
    @Nullable
    private final String sender;

    public CynoVioRemoteMessage(@NonNull String channelId, @Nullable CynoVioPushMessage message, @Nullable String sender) {
        this.channelId = channelId;
        this.message = message;
        this.sender = sender;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    @Nullable
    public CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * The sender that the provider named (FCM's "from"), or null.
     */
    @Nullable
    public String getSender() {
        return sender;
    }
}
