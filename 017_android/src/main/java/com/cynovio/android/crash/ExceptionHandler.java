package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * 앱 Crash 처리를 위한 인터페이스입니다.
 *
 */
public interface ExceptionHandler {
    /**
     * 예외 발생 시 호출되는 콜백 리스너 인터페이스입니다.
     *
     */
    interface Listener {
        /**
         * 예외 발생 시 호출됩니다.
         *
         * @param e 예외 객체
         */
        void onException(@NonNull Throwable e);
    }

    /**
     * Crash 핸들러가 등록된 뒤 예외를 처리중인지 여부를 반환합니다.
     *
     * @return 예외를 처리중이면 true, 그렇지 않으면 false
     */
    boolean isHandling();

    /**
     * 예외 발생 시 호출될 리스너를 등록합니다.
     *
     * @param listener 예외 발생 리스너
     */
    void register(@NonNull Listener listener);
}
