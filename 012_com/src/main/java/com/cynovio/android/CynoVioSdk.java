/*
 * Static entry point that forwards everything to the CoreManager singleton. initialize starts the
 * manager once per process and records that it did. The remaining methods delegate directly, so
 * those that reach CoreManager.getContext throw IllegalStateException until initialize has run.
 * Debug mode switches the log level and keeps a flag for callers.
 */
package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * This is the entry point of CynoVioSdk for Android.
 *
 * <p>
 * Initialize CynoVioSdk using the two-step process below.<br>
 * 1. Set a project ID to the {@code <meta-data>} tag of the {@code AndroidManifest.xml}.<br>
 * 2. Call {@link #initialize(Context)} method in your application or activity class.
 * </p>
 * <pre style="background-color: #23241f">{@code
 *  <meta-data android:name="com.pridalio.sdk.ToastProjectId" android:value="Project ID" />
 * }
 * </pre>
 * <pre style="background-color: #23241f">{@code
 *  public class ExampleApplication extend Application {
 *      public void onCreate() {
 *          super.onCreate();
 *          CynoVioSdk.initialize(this);
 *      }
 *  }
 * }
 * </pre>
 */
public class CynoVioSdk {

    private static final String TAG = "CynoVioSdk";
    /**
     * Read and written only under the class lock; debugMode is not synchronized.
     */
    private static boolean initialized;
    private static boolean debugMode;

    private CynoVioSdk() {

    }

    /**
     * Initializes CynoVioSdk.
     * @param context The context.
     */
    @Deprecated
    public static synchronized void initialize(@NonNull Context context) {
        // Repeated calls only log a warning, so start runs at most once per process.
        if (initialized) {
            CynoVioLog.w(TAG, "It has already been initialized.");
            return;
        }

        Validate.notNull(context, "context cannot be null.");

        CoreManager.getInstance().start(context);
        // Set only after start returns, so if validation or start throws, a later call can retry.
        initialized = true;
    }

    /**
     * Returns whether it is initialized.
     * @return The initialized.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the Android application context.
     * @return The application context.
     */
    @NonNull
    public static Context getApplicationContext() {
        // Throws IllegalStateException until initialize has stored the context.
        return CoreManager.getInstance().getContext();
    }

    /**
     * Sets mode whether debugging.
     * @param debugMode The debugMode.
     */
    public static void setDebugMode(boolean debugMode) {
        // 3 is the debug log level, 5 the warning log level.
        CynoVioLog.setLogLevel(debugMode ? 3 : 5);
        CynoVioSdk.debugMode = debugMode;
    }

    /**
     * Returns whether debugging.
     * @return The debugMode.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets the custom user ID.
     * @param userId The user ID.
     */
    public static void setUserId(String userId) {
        // Also reaches getContext when the value changes, so a change before initialize throws.
        CoreManager.getInstance().setUserId(userId);
    }

    /**
     * Returns the custom user ID.
     * @return The custom user ID.
     */
    @Nullable
    public static String getUserId() {
        return CoreManager.getInstance().getUserId();
    }

    /**
     * Returns the device ID.
     * @return The device ID.
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        return CoreManager.getInstance().getDeviceId(context);
    }

    /**
     * Returns the version name of CynoVioSdk.
     * @return The version name of CynoVioSdk.
     */
    @NonNull
    public static String getSdkVersion() {
        return "1.13.0";
    }

    /**
     * Sets optional policies.
     * @param optionalPolicies The optional policies.
     */
    public static void setOptionalPolicies(List<String> optionalPolicies) {
        // Has no effect when the manifest provides no project ID, since no processor exists then.
        CoreManager.getInstance().setPolicies(optionalPolicies);
    }
}
