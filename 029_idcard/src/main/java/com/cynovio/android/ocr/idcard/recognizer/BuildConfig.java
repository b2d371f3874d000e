package com.cynovio.android.ocr.idcard.recognizer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.ocr.idcard.recognizer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.13.0";
}
