package com.cynovio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

/**
 * The in-app purchase service of one store. {@link IapServices} creates it for the store code of
 * the configuration; {@link CynoVioIap} drives it. Every listener is called on the UI thread.
 */
public interface IapService {

    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    @UiThread
    void dispose();

    void setUserId(@Nullable String userId);

    @Nullable
    String getUserId();

    @UiThread
    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener);

    @UiThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    @UiThread
    void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    @UiThread
    void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params,
                                  @NonNull PurchasesResponseListener listener);

    @UiThread
    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    @UiThread
    void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params,
                                 @NonNull PurchasesResponseListener listener);

    @UiThread
    void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions,
                                  @NonNull SubscriptionsStatusResponseListener listener);

    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> productDetailsList,
                                      @Nullable List<IapProduct> invalidProductList);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchaseList);
    }

    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(@NonNull IapResult result,
                                           @Nullable List<IapSubscriptionStatus> subscriptionsStatus);
    }
}
