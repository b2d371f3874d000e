package com.cynovio.android.push.notification;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.cynovio.android.push.notification";
    public static final String VERSION_NAME = "1.13.0";

}
