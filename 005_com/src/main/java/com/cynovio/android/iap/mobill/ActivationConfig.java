package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * 상품 목록 보기 설정 옵션입니다.
 * <p>
 * 상품 목록을 조회하는 옵션입니다.
 *
 * @see Builder
 */
public class ActivationConfig {

    /**
     * 활성화 상태 값
     */
    private final boolean activated;

    private ActivationConfig(boolean activated) {
        this.activated = activated;
    }

    /**
     * 새로운 빌더를 생성합니다.
     *
     * @return 빌더
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 활성화된 상품인지 여부를 반환합니다.
     *
     * @return 활성화된 상품일 경우 true 값 반환.
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * {@link ActivationConfig} 객체를 생성합니다.
     */
    public static class Builder {
        /**
         * 활성화 상태 값
         */
        @Nullable
        private Boolean activated;

        /**
         * 활성화 상태 값을 설정합니다.
         *
         * @param activated 활성화 상태 값
         * @return 빌더
         */
        public Builder setActivated(Boolean activated) {
            // Null is accepted here. The check is deferred to build.
            this.activated = activated;

            return this;
        }

        /**
         * {@link ActivationConfig} 객체를 생성합니다.
         *
         * @return 설정 옵션
         */
        @NonNull
        public ActivationConfig build() {
            // The boxed Boolean lets build tell "never set" apart from false. There is no default,
            // so setActivated must be called before build. The value is unboxed on the next line.
            Validate.notNull(activated, "Activated cannot be null.");
            return new ActivationConfig(activated);
        }
    }
}
