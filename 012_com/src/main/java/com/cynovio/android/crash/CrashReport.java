package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * 충돌 보고서입니다.<br>
 * 충돌 메시지나 스타일, 심볼 발급 방식 등을 정의합니다.<br>
 */
public class CrashReport {
    /**
     * All fields are final, so a report cannot change after build().
     */
    @NonNull
    private final String message;
    @NonNull
    private final String style;
    @NonNull
    private final String symbolMethod;
    @NonNull
    private final String dumpData;

    /**
     * All four values are required; Validate rejects any that are null or empty, so the getters
     * never return null or empty strings.
     */
    private CrashReport(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.message, "Crash message cannot be null or empty.");
        Validate.notNullOrEmpty(builder.style, "Crash style cannot be null or empty.");
        Validate.notNullOrEmpty(builder.symbolMethod, "Crash symbol method cannot be null or empty.");
        Validate.notNullOrEmpty(builder.dumpData, "Dump data cannot be null ro empty");

        this.message = builder.message;
        this.style = builder.style;
        this.symbolMethod = builder.symbolMethod;
        this.dumpData = builder.dumpData;
    }

    /**
     * Crash Reporter Builder 객체를 생성 합니다.
     *
     * @return Crash Reporter Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 충돌 메시지를 반환합니다.
     *
     * @return 충돌 메시지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Crash Style 을 반환합니다.
     *
     * @return Crash Style 정보
     */
    @NonNull
    public String getStyle() {
        return style;
    }

    /**
     * Crash Symbol Method 을 반환합니다.
     *
     * @return Crash Symbol Method
     */
    @NonNull
    public String getSymbolMethod() {
        return symbolMethod;
    }

    /**
     * Crash Dump Data 을 반환합니다.
     *
     * @return Crash Dump Data
     */
    @NonNull
    public String getDumpData() {
        return dumpData;
    }

    /**
     * Crash Report 를 생성하는 Builder 입니다.
     */
    public static class Builder {
        @Nullable
        public String message;
        @Nullable
        private String style;
        @Nullable
        private String symbolMethod;
        @Nullable
        private String dumpData;

        /**
         * Private, so builders are obtained only through CrashReport.builder().
         */
        private Builder() {
        }

        /**
         * 충돌 메시지를 설정합니다.
         *
         * @param crashMessage 충돌 메시지
         * @return Crash Reporter Builder
         */
        @NonNull
        public Builder setMessage(@NonNull String crashMessage) {
            // The setters do no checks; validation happens only in build(). A later call replaces
            // an earlier value.
            this.message = crashMessage;
            return this;
        }

        /**
         * 충돌 스타일을 설정합니다.
         *
         * @param crashStyle 충돌 스타일
         * @return Crash Reporter Builder
         */
        @NonNull
        public Builder setStyle(@NonNull String crashStyle) {
            this.style = crashStyle;
            return this;
        }

        /**
         * 충돌 조치 방식을 설정합니다.
         *
         * @param crashSymbolMethod 충돌 조치 방식
         * @return Crash Reporter Builder
         */
        @NonNull
        public Builder setSymbolMethod(@NonNull String crashSymbolMethod) {
            this.symbolMethod = crashSymbolMethod;
            return this;
        }

        /**
         * 충돌 덤프 데이터를 설정합니다.
         *
         * @param dumpData 덤프 데이터
         * @return Crash Reporter Builder
         */
        @NonNull
        public Builder setDumpData(@NonNull String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * Each call builds a new report from the current values, so one builder can produce
         * several reports.
         */
        @NonNull
        public CrashReport build() {
            return new CrashReport(this);
        }
    }
}
