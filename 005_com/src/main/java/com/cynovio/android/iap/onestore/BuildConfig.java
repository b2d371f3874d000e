package com.cynovio.android.iap.onestore;

/**
 * The constants of library.
 */
public final class BuildConfig {
  /**
   * Whether DEBUG mode or not.
   */
  public static final boolean DEBUG = false;

  /**
   * The package name of library.
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.iap.onestore";

  /**
   * The build type.
   */
  public static final String BUILD_TYPE = "release";

  /**
   * The version name of library.
   */
  public static final String VERSION_NAME = "1.13.0";
}
