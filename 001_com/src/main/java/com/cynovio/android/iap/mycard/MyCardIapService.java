package com.cynovio.android.iap.mycard;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * 인앱 결제 서비스.
 * <p>
 * 마이카드 결제 서비스를 구현하기 위한 클래스이다.
 */
public abstract class MyCardIapService implements IapService {
    /**
     * 인앱 결제 서비스를 생성한다.
     *
     * @param configuration 인앱 결제 서비스를 구성하기 위한 정보
     * @return 생성된 인앱 결제 서비스
     */
    @NonNull
    static MyCardIapService newService(@NonNull IapConfiguration configuration) {
        // Copies every configuration value into the builder, so a missing app key or listener is
        // rejected in build() and not here.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * 인앱 결제 서비스를 생성하기 위한 구성 요소.
     */
    public static class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private PurchasesUpdatedListener listener;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * 구성 요소를 생성한다.
         *
         * @param context 응용프로그램 콘텍스트
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            // The zone defaults to REAL, so a builder that never calls setServiceZone still passes
            // the zone check in build().
            serviceZone = ServiceZone.REAL;
        }

        /**
         * 앱 키를 설정한다.
         *
         * @param appKey 앱 키
         * @return 구성 요소
         */
        public Builder setAppKey(@NonNull String appKey) {
            // Setters store values without checking them; null or empty values are rejected only
            // when build() runs.
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매 변경 리스너를 설정한다.
         *
         * @param listener 구매 변경 리스너
         * @return 구성 요소
         * @see IapService.PurchasesUpdatedListener
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 서비스 영역을 설정한다.
         *
         * @param serviceZone 서비스 영역
         * @return 구성 요소
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 현재 구성 요소를 사용하여 {@link MyCardIapService} 인스턴스를 생성한다.
         *
         * @return MyCard 인앱 결제 서비스
         */
        public MyCardIapService build() {
            // All three checks run before MyCardIapServiceImpl is constructed. A null or empty app
            // key, a missing listener or a zone set to null stops the build here.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new MyCardIapServiceImpl(context, appKey, listener, serviceZone);
        }
    }
}
