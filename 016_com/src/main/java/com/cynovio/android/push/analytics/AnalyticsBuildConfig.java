package com.cynovio.android.push.analytics;

/**
 * Push 라이브러리 빌드 Config 정보입니다.
 */
public final class AnalyticsBuildConfig {
    /**
     * 디버그 여부
     */
    public static final boolean DEBUG = false;

    /**
     * 패키지명
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.push.analytics";

    /**
     * 빌드 타입
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 버전명
     */
    public static final String VERSION_NAME = "1.13.0";

}
