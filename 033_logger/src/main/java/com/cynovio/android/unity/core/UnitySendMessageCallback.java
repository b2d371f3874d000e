package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to a method of a Unity game object (by default the plugin's own object).
 */
public class UnitySendMessageCallback {

    /**
     * The game object of the plugin's Unity side: it takes the replies and the listeners' messages.
     */
    public static final String PLUGIN_OBJECT_NAME = "CynoVioUnityPlugin";

    private final String mObjectName;
    private final String mMethodName;

    public UnitySendMessageCallback(@NonNull String methodName) {
        this(PLUGIN_OBJECT_NAME, methodName);
    }

    public UnitySendMessageCallback(@NonNull String objectName, @NonNull String methodName) {
        mObjectName = objectName;
        mMethodName = methodName;
    }

    public void onCallback(@NonNull String message) {
        UnityPlayer.UnitySendMessage(mObjectName, mMethodName, message);
    }
}
