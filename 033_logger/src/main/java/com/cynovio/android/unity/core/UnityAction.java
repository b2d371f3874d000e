package com.cynovio.android.unity.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.unity3d.player.UnityPlayer;

/**
 * One request of the Unity plugins, found by its route ({@link #getUri()}). A new action runs each
 * request; what it keeps (e.g. a listener) answers with that request's transaction id.
 */
public abstract class UnityAction {

    private String mTransactionId;

    protected abstract CynoVioUnityUri getUri();

    @NonNull
    protected abstract NativeMessage action(@NonNull CynoVioUnityRequest request);

    @NonNull
    NativeMessage run(@NonNull CynoVioUnityRequest request) {
        mTransactionId = request.getTransactionId();
        return action(request);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * @return the activity of the Unity game, or null before it has one
     */
    @Nullable
    protected Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
