/*
 * Holds fixed build constants: package name, a release build type, debug off.
 */
package com.cynovio.android.iap.onestore;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.cynovio.android.iap.onestore";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_ENABLED = false;
}
