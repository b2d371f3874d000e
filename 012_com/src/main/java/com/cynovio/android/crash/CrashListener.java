package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * 충돌 리스너입니다.<br>
 */
public interface CrashListener {

    /**
     * 충돌 시 호출되는 리스너 메소드입니다.<br>
     *
     * @param crashReport 충돌 보고서
     */
    void onCrash(@NonNull CrashReport crashReport);
}
