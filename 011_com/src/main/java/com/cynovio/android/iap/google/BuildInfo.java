package com.cynovio.android.iap.google;

/**
 * Build information of the Google in-app purchase library.<br>
 * 구글 인앱 라이브러리의 빌드 정보입니다.
 */
public final class BuildInfo {
    /**
     * 빌드 버전명<br>
     * Build version name.
     */
    public static final String VERSION_NAME = "1.9.5";

    /**
     * 빌드 패키지명<br>
     * Build package name.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.iap.google";

    /**
     * 빌드 타입<br>
     * Build type.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 디버그 빌드 여부<br>
     * If this is a debug build.
     */
    public static final boolean DEBUG = false;
}
