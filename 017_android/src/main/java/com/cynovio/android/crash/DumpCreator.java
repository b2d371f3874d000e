package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * 에러 로그 전송 시 필요한 정보를 덤프하기 위한 인터페이스입니다.
 *
 */
public interface DumpCreator {
    /**
     * 예외 객체를 이용해서 덤프 바이트 스트림을 만듭니다.
     *
     * @param throwable 예외 객체
     * @return 덤프 바이트 스트림
     */
    byte[] createDump(@NonNull Throwable throwable);
}
