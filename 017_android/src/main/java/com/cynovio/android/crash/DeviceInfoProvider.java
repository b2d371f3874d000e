package com.cynovio.android.crash;

/**
 * Crash 로그 전송 시 사용되는 디바이스 정보를 반환합니다.
 *
 */
public interface DeviceInfoProvider {
    /**
     * 런타임 메모리 정보를 반환합니다.
     *
     * @return 메모리 정보 문자열
     */
    String getRuntimeMemoryInfo();

    /**
     * 액티비티 메모리 정보를 반환합니다.
     *
     * @return 액티비티 메모리 정보 문자열
     */
    String getActivityMemoryInfo();

    /**
     * {@link Debug#getMemoryInfo(Debug.MemoryInfo)}에서 반환한 정보를 반환합니다.
     *
     * @return {@link Debug#getMemoryInfo(Debug.MemoryInfo)}에서 반환한 정보 문자열
     */
    String getDebugMemoryInfo();

    /**
     * 디스크 정보를 반환합니다.
     *
     * @return 디스크 정보 문자열
     */
    String getDiskInfo();

    /**
     * 디스플레이 정보를 반환합니다.
     *
     * @return 디스플레이 정보 문자열
     */
    String getDisplayInfo();
}
