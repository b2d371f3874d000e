package com.cynovio.android.iap.onestore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * 원스토어 인앱 결제 서비스 구현체의 생성을 담당한다.
 */
public abstract class OneStoreIapService implements IapService {
    /* default */
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        // Copies app key, listener and zone from the configuration. build() fails if the app key
        // is null or empty, or if the listener is null.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * 원스토어 인앱 결제 서비스 구현체 생성을 위한 편의성 클래스
     */
    public static class Builder {
        private final Context context;
        private String appKey;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        public Builder(Context context) {
            this.context = context;
            // Defaults to REAL so build() succeeds when setServiceZone is never called. A null
            // zone set later fails only in build(), not here.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 인앱을 이용하는 서비스 애플리케이션이 IAP에 등록한 애플리케이션의 고유 키를 설정한다.
         *
         * @param appKey IAP 애플리케이션 키
         * @return Builder
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매 업데이트에 대한 콜백 인터페이스를 설정한다.
         *
         * @param listener 구매업데이트 콜백 인터페이스
         * @return Builder
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * 서비스 환경을 설정한다.
         *
         * @param serviceZone 서비스 환경
         * @return Builder
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 설정된 값으로 원스토어 인앱 결제 서비스 구현체를 생성한다.
         *
         * @return IapService 구현체
         */
        public OneStoreIapService build() {
            // These checks run in this order, so the first missing value decides the message. The
            // context is not validated.
            Validate.notNullOrEmpty(this.appKey, "App key cannot be null or empty.");
            Validate.notNull(this.purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(this.serviceZone, "Service zone cannot be null.");

            return new OneStoreIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }
}
