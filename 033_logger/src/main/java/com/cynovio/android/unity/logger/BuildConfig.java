package com.cynovio.android.unity.logger;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.unity.logger";
  public static final String BUILD_TYPE = "release";
}
