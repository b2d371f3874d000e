package com.cynovio.android.push;

/**
 * The build configuration of module.
 */
public final class PushBuildConfig {

    /**
     * Compile-time constants are inlined into callers, so changing them needs callers to be
     * recompiled.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.push";

    /**
     * Debug build type or not.
     */
    public static final boolean DEBUG = false;

    /**
     * Build-type default: debug | release
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Version name default: major.minor.patch
     */
    public static final String VERSION_NAME = "1.13.0";
}
