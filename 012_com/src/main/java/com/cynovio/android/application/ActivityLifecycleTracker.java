package com.cynovio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities once {@link #startTracking(Application)} has been called: how many
 * are alive, whether one is started (foreground), and hands each lifecycle event on to the
 * registered callbacks. A callback may unregister itself while it is called.
 */
public final class ActivityLifecycleTracker {

    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private static final Object LOCK = new Object();

    private static Application trackedApplication;
    private static int createdActivityCount;
    private static int startedActivityCount;

    private ActivityLifecycleTracker() {
    }

    /**
     * Starts tracking the application's activities. Later calls with the same application do
     * nothing; a different application (e.g. a new test run) starts over.
     */
    public static void startTracking(@NonNull Application application) {
        synchronized (LOCK) {
            if (trackedApplication == application) {
                return;
            }
            if (trackedApplication != null) {
                trackedApplication.unregisterActivityLifecycleCallbacks(TRACKER);
            }
            trackedApplication = application;
            createdActivityCount = 0;
            startedActivityCount = 0;
            application.registerActivityLifecycleCallbacks(TRACKER);
        }
    }

    /**
     * @return the number of activities created and not yet destroyed since tracking started
     */
    public static int getCreatedActivityCount() {
        synchronized (LOCK) {
            return createdActivityCount;
        }
    }

    /**
     * @return true while at least one activity is started (visible)
     */
    public static boolean isForeground() {
        synchronized (LOCK) {
            return startedActivityCount > 0;
        }
    }

    public static void registerActivityLifecycleCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregisterActivityLifecycleCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * Activity lifecycle events, as {@link Application.ActivityLifecycleCallbacks}.
     */
    public interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    private static final Application.ActivityLifecycleCallbacks TRACKER =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    synchronized (LOCK) {
                        createdActivityCount++;
                    }
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivityCreated(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    synchronized (LOCK) {
                        startedActivityCount++;
                    }
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    synchronized (LOCK) {
                        if (startedActivityCount > 0) {
                            startedActivityCount--;
                        }
                    }
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    synchronized (LOCK) {
                        if (createdActivityCount > 0) {
                            createdActivityCount--;
                        }
                    }
                    for (ActivityLifecycleCallbacks callback : callbacks) {
                        callback.onActivityDestroyed(activity);
                    }
                }
            };
}
