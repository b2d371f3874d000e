package com.cynovio.android.iap.huawei;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * HUAWEI IAP(In App Purchase) 서비스
 */
public abstract class HuaweiIapService implements IapService {
    /**
     * 설정값으로 HUAWEI IAP 서비스 객체 생성
     */
    static HuaweiIapService newService(@NonNull IapConfiguration configuration) {
        // Copies the app key, listener and zone out of the configuration, so a missing app key or
        // listener there is rejected by build() here, not at first use.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * HUAWEI IAP 서비스 Builder
     */
    public static class Builder {
        @Nullable
        private String appKey;
        @Nullable
        private PurchasesUpdatedListener purchasesUpdatedListener;
        @NonNull
        private final Context context;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * HUAWEI IAP 서비스 생성자
         *
         * @param context Context
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            // REAL is the default, so a builder whose setServiceZone is never called still passes
            // the zone check in build().
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 이 앱의 IAP 서비스관리 페이지에 등록된 이 앱의 앱키를 설정한다.
         *
         * @param appKey App key
         * @return Builder
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매 업데이트 이벤트 리스너를 설정한다.
         *
         * @param listener purchases updated listener
         * @return Builder
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * 연동할 서비스 존을 설정한다.
         *
         * @param serviceZone Service zone
         * @return Builder
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Passing null here replaces the REAL default and makes build() reject this builder.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 설정값으로 HUAWEI IAP 서비스 객체를 생성하여 반환한다.
         *
         * @return HUAWEI IAP 서비스
         */
        public HuaweiIapService build() {
            // All three checks run before the implementation is constructed. Because of the
            // constructor default, the zone check can only fail after setServiceZone(null).
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new HuaweiIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }
}
