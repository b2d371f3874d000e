package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;

/**
 * The Unity game object and method that a request asks its later results to be sent to.
 */
public final class UnityCallbackInfo {

    private final String mObjectName;
    private final String mMethodName;

    UnityCallbackInfo(@NonNull String objectName, @NonNull String methodName) {
        mObjectName = objectName;
        mMethodName = methodName;
    }

    @NonNull
    public String getObjectName() {
        return mObjectName;
    }

    @NonNull
    public String getMethodName() {
        return mMethodName;
    }
}
