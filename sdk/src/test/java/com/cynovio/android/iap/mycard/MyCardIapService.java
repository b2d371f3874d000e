package com.cynovio.android.iap.mycard;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;

import java.util.Collections;
import java.util.List;

/**
 * Test double of the MyCard store service, which IapServices loads by name for the store code
 * MYCARD. 001_com (the real MyCard store) is not in the build yet: when it joins, its
 * MyCardIapService takes this name and this file goes.
 */
public class MyCardIapService implements IapService {

    public static MyCardIapService last;

    public final IapConfiguration configuration;
    public SetupFinishedListener setupListener;
    public String userId;
    public boolean disposed;
    public final List<IapProductDetails> products = Collections.singletonList(
            new IapProductDetails.Builder(new IapProduct.Builder().setProductId("gold_100")
                    .setProductType("CONSUMABLE").setActivated(true).build())
                    .setPrice(1.5f).setPriceCurrencyCode("USD").build());

    private MyCardIapService(IapConfiguration configuration) {
        this.configuration = configuration;
    }

    // Package-private like the stores' own, so IapServices must reach it by reflection.
    static MyCardIapService newService(IapConfiguration configuration) {
        return last = new MyCardIapService(configuration);
    }

    @Override
    public void startSetup(@NonNull SetupFinishedListener listener) {
        setupListener = listener;
        listener.onSetupFinished(IapResults.SUCCESS);
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(IapResults.SUCCESS, products, Collections.<IapProduct>emptyList());
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params,
                                         @NonNull PurchasesResponseListener listener) {
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params,
                                        @NonNull PurchasesResponseListener listener) {
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions,
                                         @NonNull SubscriptionsStatusResponseListener listener) {
    }
}
