package com.cynovio.android.iap.onestore;

/**
 * This library's build configurations.
 */
public final class BuildConfig {

    /**
     * This library's package name.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.iap.onestore";
    /**
     * This is the type of build.
     */
    public static final String BUILD_TYPE = "release";
    /**
     * This library's version name.
     */
    public static final String VERSION_NAME = "1.13.0";
    /**
     * Whether debug mode is enabled or not.
     */
    public static final boolean DEBUG = false;

}
