package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 로그에 필드를 추가하기 위한 인터페이스
 */
public interface LogEnricher {

    interface Enricher {
        /**
         * @return 로그에 추가할 필드
         */
        Map<String, Object> toMap(@NonNull LogData item);
    }
}
