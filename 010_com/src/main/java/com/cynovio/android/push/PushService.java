package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The service of one push provider: it names its push type and hands out the device's token.
 * {@link CynoVioPushInstance} makes it through its (Context) constructor.
 */
public abstract class PushService {

    public PushService(@NonNull Context context) {
    }

    public abstract String getPushType();

    public abstract void requestToken(@NonNull Context context, @NonNull RequestTokenCallback callback);
}
