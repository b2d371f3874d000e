/*
 * Build-time constants for the Amazon in-app purchase library: a debug flag, package name, build
 * type and version name.
 */
package com.cynovio.android.iap.amazon;

/**
 * Build constants of the library.
 */
public final class AmazonBuildConfig {
    public static final boolean debug = false;
    public static final String libraryPackageName = "com.cynovio.android.iap.amazon";
    public static final String buildType = "release";
    public static final String versionName = "1.9.5";
}
