package com.cynovio.android.iap.onestore;

/**
 * 빌드 정보.
 */

public final class BuildInfo {
    /**
     * 값: {@value}
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.iap.onestore";

    /**
     * 값: {@value}
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 값: {@value}
     */
    public static final String VERSION_NAME = "1.13.0";

    /**
     * 값: {@value}
     */
    public static final boolean DEBUG = false;

}
