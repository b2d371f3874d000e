package com.cynovio.android.iap.onestore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.util.Validate;

/**
 * IAP 서비스 추상 클래스.
 * <p>
 * OneStore Billing 서비스입니다.
 */

public abstract class OneStoreIapService implements IapService {
    /**
     * 인스턴스 생성.
     *
     * @param configuration IAP 환경 설정
     * @return 생성된 {@link OneStoreIapService} 인스턴스
     */
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        // The app ID is read from the context through the helper, not from the configuration. The
        // key, listener and service zone are copied from the configuration.
        return new Builder(configuration.getContext())
                .setAppId(OneStoreIapHelper.getAppId(configuration.getContext()))
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * OneStore 서비스를 생성하는 빌더.
     */
    public static class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appId;
        @Nullable
        private String appKey;
        @Nullable
        private PurchasesUpdatedListener purchasesUpdatedListener;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * The service zone defaults to REAL, so calling setServiceZone is optional.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 앱 아이디를 설정.
         *
         * @param appId 앱 아이디, {@code null} 이면 안됩니다.
         * @return 빌더 인스턴스
         */
        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 앱 키를 설정.
         *
         * @param appKey 앱 키, {@code null} 이면 안됩니다.
         * @return 빌더 인스턴스
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 결제 결과를 보고 받는 리스너를 설정.
         *
         * @param purchasesUpdatedListener 결제 업데이트 리스너
         * @return 빌더 인스턴스
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * 서비스존을 설정.
         *
         * @param serviceZone 서비스존
         * @return 빌더 인스턴스
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * {@link OneStoreIapService} 인스턴스를 생성.
         *
         * @return {@link OneStoreIapService} 인스턴스
         */
        public OneStoreIapService build() {
            // The first missing value fails the build. The app ID and app key must be non-empty,
            // and the listener must be non-null. The service zone can only be null if it was
            // explicitly set to null.
            Validate.notNullOrEmpty(appId, "App ID cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Only values that passed the checks above reach the implementation. The context is
            // passed on without a check.
            return new OneStoreIapServiceImpl(context, appId, appKey, purchasesUpdatedListener, serviceZone);
        }
    }
}
