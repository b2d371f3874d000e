/*
 * Holds fixed build constants for this module: a release build with debugging off, its package
 * name and its version name.
 */
package com.cynovio.android.push.adm;

public final class AdmBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.cynovio.android.push.adm";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.13.0";
}
