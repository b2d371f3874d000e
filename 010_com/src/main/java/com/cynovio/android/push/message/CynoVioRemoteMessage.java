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

    public CynoVioRemoteMessage(@NonNull String channelId, @Nullable CynoVioPushMessage message, @Nullable String sender) {
        this.channelId = channelId;
        this.message = message;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    @Nullable
    public CynoVioPushMessage getMessage() {
        return message;
    }
}
