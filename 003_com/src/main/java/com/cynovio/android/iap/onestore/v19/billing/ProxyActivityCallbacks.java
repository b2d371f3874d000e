/*
 * Reports a ProxyActivity that finishes while these callbacks are registered: subclasses supply
 * onCancelled, and register and unregister attach and detach the instance through
 * ActivityLifecycleTracker around a screen launch. A cancel flag is raised when a ProxyActivity is
 * created fresh, saved and restored across recreation, and checked when the activity is destroyed.
 */
package com.cynovio.android.iap.onestore.v19.billing;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.ProxyActivity;
import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.iap.IapLog;

/**
 * Reports a cancel when a ProxyActivity finishes and is destroyed while these callbacks are
 * registered and its cancel flag is set.
 */
abstract class ProxyActivityCallbacks implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {
    private static final String TAG = "ProxyActivityLifecycleCallbacks";
    private static final String KEY_SEND_CANCELLED_IF_FINISHED
            = "send_cancelled_broadcast_if_finished";

    /**
     * One flag per instance, shared by every ProxyActivity this instance observes.
     */
    private boolean shouldSendCancelled;

    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        IapLog.d(TAG, "onActivityCreated : " + activity + ", " + savedInstanceState);
        if (activity instanceof ProxyActivity) {
            // A fresh creation always arms the flag; a recreated activity takes the saved value
            // instead, which defaults to false when the key is absent.
            if (savedInstanceState == null) {
                shouldSendCancelled = true;
            } else {
                shouldSendCancelled = savedInstanceState
                        .getBoolean(KEY_SEND_CANCELLED_IF_FINISHED, false);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {
        IapLog.d(TAG, "onActivitySaveInstanceState : " + activity + ", " + outState);
        // Saving the flag lets a recreated ProxyActivity keep its armed state rather than being
        // treated as a fresh start.
        if (activity instanceof ProxyActivity) {
            outState.putBoolean(KEY_SEND_CANCELLED_IF_FINISHED, shouldSendCancelled);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // isFinishing() is false when the activity is destroyed only to be recreated, so a
        // configuration change does not report a cancel.
        if (activity instanceof ProxyActivity && activity.isFinishing() && shouldSendCancelled) {
            onCancelled();
        }
    }

    abstract void onCancelled();

    public void register() {
        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(this);
    }

    public void unregister() {
        ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
    }
}
