package com.cynovio.android.push.api.client;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

/**
 * Creator for PushClient instance.
 */
public class PushClients {
    /**
     * Creates a new instance for Push API Server.
     *
     * @param appKey      application key
     * @param serviceZone service zone
     * @return PushClient instance
     */
    @NonNull
    public static PushClient createPushClient(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // Each call builds a new client, and nothing is cached or shared between calls.
        return new PushApiClient(appKey, serviceZone);
    }

    /**
     * Creates a new instance for Notification Hub API Server.
     *
     * @param appKey      application key
     * @param serviceZone service zone
     * @return PushClient instance
     */
    @NonNull
    public static PushClient createNotificationHubClient(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // Takes the same inputs as the Push API client, but every tag id method of the returned
        // client throws PushApiException with code -7.
        return new NotificationHubClient(appKey, serviceZone);
    }
}
