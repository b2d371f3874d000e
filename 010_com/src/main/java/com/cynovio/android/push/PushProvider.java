package com.cynovio.android.push;

/**
 * A push provider, named by its push type ("FCM", "ADM").
 *
 * @deprecated Pass the push type to {@link CynoVioPush#initialize(String, CynoVioPushConfiguration)}.
 */
@Deprecated
public interface PushProvider {
    String getPushType();
}
