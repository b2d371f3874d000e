package com.cynovio.android.crash.ndk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.CrashLogger;
import com.cynovio.android.crash.CrashReporter;

/**
 * Stand-in: the NDK crash reporter, native code that isn't in the tree. LoggerService makes it
 * when the meta-data cynovio_crash_reporter_ndk_enabled is true. With no native library there is
 * no native crash to catch, so it watches nothing. It implements the SDK's own types, so the SDK
 * build compiles it with the numbered folders (sdk/pom.xml).
 */
public final class NativeCrashReporter implements CrashReporter {

    private static final String TAG = "NativeCrashReporter";

    private NativeCrashReporter() {
    }

    @NonNull
    public static CrashReporter newDefaultReporter(@NonNull Context context, @NonNull CrashLogger crashLogger) {
        return new NativeCrashReporter();
    }

    @Override
    public void start() {
        CynoVioLog.d(TAG, "No native crash handler here: native crashes are not reported.");
    }
}
