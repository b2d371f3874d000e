/*
 * Drives the daily app-details collection. Each activation or policy change fetches launching
 * settings on ScheduledJobManager's single background thread, then picks the policies to collect
 * and hands the transfer to a once-per-day job on the same thread. The day check happens twice:
 * before fetching settings, and again inside runOncePerDay. optionalPolicies and active are shared
 * by activate and setOptionalPolicies. When the settings enable optional policies, collection
 * waits until setOptionalPolicies has been called at least once.
 */
package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.launching.LaunchingSettings;
import com.cynovio.android.launching.LaunchingManager;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

/**
 * The core processor.
 */
class CoreProcessor {

    /**
     * The tag that is prepended when you output a log.
     */
    private static final String LOG_TAG = "CynoVioCoreProcessor";

    /**
     * The key for the details of the app.
     */
    private static final String APP_DETAILS_KEY = "appDetails";

    /**
     * The callback that provides the launching information object.
     */
    private interface LaunchingInfoListener {

        /**
         * Called when launching information is available.
         * @param launchingInfo The launching information object or null.
         */
        void onLaunchingInfo(@Nullable LaunchingSettings launchingInfo);
    }

    // The android context.
    @NonNull
    private final Context context;

    // The service using launching cycle.
    @NonNull
    private final LaunchingManager launchingService;

    // The manager using collection cycle.
    @NonNull
    private final IndicatorCollector indicatorCollector;

    // The list of optional policies.
    @Nullable
    private List<String> optionalPolicies;

    // Whether an SDK using this processor is currently active.
    private boolean active;

    /**
     * Creates a new instance.
     * @param context The android context.
     * @param launching The launch service instance.
     * @param indicatorCollector The collect manager instance.
     */
    CoreProcessor(@NonNull Context context, @NonNull LaunchingManager launching, @NonNull IndicatorCollector indicatorCollector) {
        this.context = context;
        this.launchingService = launching;
        this.indicatorCollector = indicatorCollector;

        // Stays false until activate. Before that, setOptionalPolicies only stores the list.
        this.active = false;
    }

    /**
     * Fetches the launching information.
     * @param listener The callback that receives launching information object. This callback has the null value if the request fails.
     */
    private void fetchLaunchingInfo(@NonNull final LaunchingInfoListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // info stays null when today's job has already run. The listener then sees the
                // same null as a failed request and does nothing. The listener runs on the
                // background thread, not on the caller's.
                LaunchingSettings info = null;
                if (isAppDetailsDue()) {
                    CynoVioLog.d(LOG_TAG, "Request launch information.");
                    info = launchingService.getLaunching();
                }
                listener.onLaunchingInfo(info);
            }
        });
    }

    /**
     * Sends indicator data.
     * @param launchingInfo The launching information.
     * @param optionalPolicies The optional policies.
     */
    private void transferIndicator(@NonNull final LaunchingSettings launchingInfo, @NonNull final List<String> optionalPolicies) {
        // Queued through runOncePerDay, so the last-run time is saved only after collect and
        // logUsage return. A MalformedURLException is caught inside the task, so that day is still
        // marked as done.
        runAppDetailsJob(new Runnable() {
            @Override
            public void run() {
                try {
                    CynoVioLog.d(LOG_TAG, "Transfer the collection indicator.");

                    // Send an indicator.
                    indicatorCollector.collect(launchingInfo, optionalPolicies);
                    // Submit log.
                    SdkUsageAudit.logUsage(context, "nbi");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns whether an app details job is due.
     * @return {@code true} if an app details job is due, {@code false} otherwise.
     */
    private boolean isAppDetailsDue() {
        // Uses the same key as runAppDetailsJob, so the check and the recorded run refer to the
        // same stored time.
        return ScheduledJobManager.getInstance().isDue(context, APP_DETAILS_KEY);
    }

    /**
     * Executes an app details job once per day.
     * @param runnable The task that will execute.
     */
    private void runAppDetailsJob(@NonNull Runnable runnable) {
        ScheduledJobManager.getInstance().runOncePerDay(context, APP_DETAILS_KEY, runnable);
    }

    /**
     * Executes command in the background.
     * @param runnable The task that will execute.
     */
    private void runInBackground(@NonNull Runnable runnable) {
        ScheduledJobManager.getInstance().execute(runnable);
    }

    /**
     * Performs the processing.
     */
    synchronized void activate() {
        CynoVioLog.d(LOG_TAG, "Processor has been activated.");

        active = true;

        fetchLaunchingInfo(new LaunchingInfoListener() {
            @Override
            public void onLaunchingInfo(@Nullable LaunchingSettings launchingInfo) {
                if (launchingInfo == null) {
                    return;
                }

                List<String> policies;
                // When the settings enable optional policies, the caller's list is used, and
                // collection is skipped while it is still null. Otherwise the single fixed
                // "appDetail" policy is used, whatever was set. The field is read on the
                // background thread at callback time.
                if (launchingInfo.isOptionalPolicyEnabled()) {
                    if (optionalPolicies == null) {
                        return;
                    }
                    policies = optionalPolicies;
                } else {
                    policies = Collections.singletonList("appDetail");
                }

                transferIndicator(launchingInfo, policies);
            }
        });
    }

    /**
     * Sets optional policies to be collected.
     * @param optionalPolicies The optional policies.
     */
    synchronized void setOptionalPolicies(@Nullable List<String> optionalPolicies) {
        CynoVioLog.d(LOG_TAG, "Optional policies is set.");

        this.optionalPolicies = optionalPolicies;
        // Null is turned into an empty list, so after any call the field is non-null. activate's
        // callback then proceeds with an empty list instead of returning early.
        if (optionalPolicies == null) {
            this.optionalPolicies = Collections.emptyList();
        }

        // Before activation the list is only stored; a later activate picks it up.
        if (!active) {
            CynoVioLog.d(LOG_TAG, "Processor is not yet active.");
            return;
        }

        fetchLaunchingInfo(new LaunchingInfoListener() {
            @Override
            public void onLaunchingInfo(@Nullable LaunchingSettings launchingInfo) {
                // This path collects only when the settings enable optional policies. When they
                // are disabled, activate has already used the fixed policy. The field is read when
                // the callback runs, so a newer list set in the meantime is the one sent.
                if (launchingInfo == null || !launchingInfo.isOptionalPolicyEnabled()) {
                    return;
                }

                transferIndicator(launchingInfo, CoreProcessor.this.optionalPolicies);
            }
        });
    }
}
