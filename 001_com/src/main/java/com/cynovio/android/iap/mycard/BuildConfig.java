package com.cynovio.android.iap.mycard;

/**
 * 전자결제 MyCard 라이브러리 BuildConfig.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.iap.mycard";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.13.0";
}
