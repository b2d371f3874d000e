/*
 * Creates one random UUID session id per instance and reports it once to the subclass through
 * onSessionIdGenerated. generateWhenActivityCreated decides when this happens. If
 * ActivityLifecycleTracker already counts a created activity, the id is made at once. Otherwise a
 * one-shot lifecycle callback makes it when the first activity is created. getSessionId returns
 * null until then.
 */
package com.cynovio.android.crash.session;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;

import java.util.UUID;

public abstract class SessionIdGenerator implements SessionIdProvider {
    private boolean sessionCreated = false;
    private String sessionId;

    private void generateSessionId() {
        if (sessionCreated) {
            return;
        }

        sessionId = UUID.randomUUID().toString();

        // The subclass hook runs before sessionCreated is set, so inside it isSessionCreated() is
        // still false while getSessionId() already returns the new id.
        onSessionIdGenerated(sessionId);

        sessionCreated = true;
    }

    protected abstract void onSessionIdGenerated(@NonNull String sessionId);

    @Override
    public boolean isSessionCreated() {
        return sessionCreated;
    }

    @Nullable
    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void generateWhenActivityCreated() {
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            generateSessionId();
            return;
        }

        // No activity has been created yet: generate the session id once the first one is created.
        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
                // Unregistering first makes this callback fire only once; later activity creations
                // do not reach it.
                ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                generateSessionId();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
