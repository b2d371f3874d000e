package com.cynovio.android.iap.onestore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynovio.android.iap.onestore";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.13.0";
}
