package com.cynovio.android.iap.huawei;

/**
 * 빌드 시점 상수 값
 */
public final class HuaweiIapBuildConfig {
    /**
     * 디버그 모드
     */
    public static final boolean DEBUG = false;
    /**
     * 라이브러리 패키지 명
     */
    public static final String LIBRARY_PACKAGE = "com.cynovio.android.iap.huawei";
    /**
     * 빌드 타입
     */
    public static final String BUILD_TYPE = "release";
    /**
     * 버전 명
     */
    public static final String VERSION_NAME = "1.13.0";
}
