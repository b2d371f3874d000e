package com.cynovio.android.ocr.api;

/**
 * Automatically generated configuration.
 */
public final class BuildConfig {
    /**
     * Whether to run in debug mode.
     */
    public static final boolean DEBUG = false;

    /**
     * Configured package name
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.ocr.api";

    /**
     * Build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Version Name String
     */
    public static final String VERSION_NAME = "1.13.0";
}
