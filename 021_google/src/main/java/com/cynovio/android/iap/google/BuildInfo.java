/*
 * Holds fixed build constants for this module, marking it as a release build with debugging off.
 */
package com.cynovio.android.iap.google;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.cynovio.android.iap.google";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.13.0";
    public static final boolean DEBUG = false;
}
