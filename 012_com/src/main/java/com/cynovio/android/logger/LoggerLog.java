package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;

/**
 * Logger 용 Logger
 */
public final class LoggerLog {
    /**
     * Off by default. Only d and i check this flag.
     */
    private static boolean enabled = false;

    /**
     * Logger 로그 사용 여부를 설정한다.
     *
     * @param enable Logger 로그 사용 여부
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * 디버그 메시지를 출력한다.
     *
     * @param tag 태그
     * @param msg 메시지
     */
    public static void d(@NonNull String tag, @NonNull String msg) {
        if (enabled) {
            CynoVioLog.d(tag, msg);
        }
    }

    /**
     * 정보 메시지를 출력한다.
     *
     * @param tag 태그
     * @param msg 메시지
     */
    public static void i(@NonNull String tag, @NonNull String msg) {
        if (enabled) {
            CynoVioLog.i(tag, msg);
        }
    }

    /**
     * 경고 메시지를 출력한다.
     *
     * @param tag 태그
     * @param msg 메시지
     */
    public static void w(@NonNull String tag, @NonNull String msg) {
        // Warnings and errors print whether or not the flag is set, for example CoreLogger's
        // full-queue warning.
        CynoVioLog.w(tag, msg);
    }

    /**
     * 에러 메시지를 출력한다.
     *
     * @param tag 태그
     * @param msg 메시지
     */
    public static void e(@NonNull String tag, @NonNull String msg) {
        CynoVioLog.e(tag, msg);
    }
}
