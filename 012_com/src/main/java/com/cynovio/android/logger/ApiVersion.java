package com.cynovio.android.logger;

/**
 * 로그 API 버전. name() 이 URL 경로에 쓰인다.
 */
public enum ApiVersion {
    V2,
    V3
}
