package com.cynovio.android.iap.galaxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * <b>Galaxy 인앱 결제 서비스</b>
 *
 * 삼성 갤럭시 스토어 인앱 결제 기능을 사용하기 위한 서비스 클래스입니다.
 *
 * 서비스를 생성하기 위해서는 {@link IapConfiguration.Builder}를 사용하여 구성 정보을 생성해야하며, {@link #newService(IapConfiguration)} 함수호출을 통해 {@link GalaxyIapService} 인스턴스를 생성합니다.
 *
 * 생성된 {@link GalaxyIapService} 인스턴스를 통해 결제를 위한 상품 추가, 소유한 상품 확인, 그리고 삼성 갤럭시 스토어를 통한 상품 구매 및 소비에 대한 API를 사용할 수 있습니다.
 */
public abstract class GalaxyIapService implements IapService {

    /**
     * 이 클래스의 인스턴스를 생성합니다.
     *
     * @param configuration 인앱 결제 구성 정보
     * @return 인앱 결제 서비스 인스턴스
     */
    static GalaxyIapService newService(@NonNull IapConfiguration configuration) {
        // Values are copied from the configuration without checks; build() validates them, so a
        // configuration lacking an app key or listener fails here.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * 인앱 결제 서비스를 생성하기 위한 빌더 클래스
     */
    public static class Builder {

        /**
         * The Context.
         */
        private final Context context;
        /**
         * The App key.
         */
        private String appKey;
        /**
         * The Purchases updated listener.
         */
        private PurchasesUpdatedListener purchasesUpdatedListener;
        /**
         * The Service zone.
         */
        private ServiceZone serviceZone;

        /**
         * Instantiates a new instance.
         *
         * @param context the context
         */
        public Builder(Context context) {
            this.context = context;
            // REAL is the default zone, so callers that never call setServiceZone get REAL.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Sets app key.
         *
         * @param appKey the app key
         * @return this builder
         */
        public Builder setAppKey(@NonNull String appKey) {
            // Setters do no checking despite @NonNull; null or empty values are only rejected in
            // build().
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets purchases updated listener.
         *
         * @param purchasesUpdatedListener the purchases updated listener
         * @return this builder
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Sets service zone.
         *
         * @param serviceZone the service zone
         * @return this builder
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 이 정보를 기반으로 {@link GalaxyIapService} 인스턴스를 생성합니다.
         *
         * @return {@link GalaxyIapService} 인스턴스
         */
        public GalaxyIapService build() {
            // Checks run in this order, so a missing app key is reported before a missing
            // listener. The context is never checked.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            // Needed because setServiceZone(null) can replace the REAL default.
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new GalaxyIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }

}
