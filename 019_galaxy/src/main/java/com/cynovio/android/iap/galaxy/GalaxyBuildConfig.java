package com.cynovio.android.iap.galaxy;

/**
 * 빌드 구성 클래스입니다.
 */
@SuppressWarnings({"SpellCheckingInspection", "unused"})
public final class GalaxyBuildConfig {

    /**
     * Debug version or Release version
     */
    public static final boolean DEBUG = false;

    /**
     * Library package name
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.iap.galaxy";

    /**
     * Build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Product Flavor version name
     */
    public static final String VERSION_NAME = "1.13.0";
}
