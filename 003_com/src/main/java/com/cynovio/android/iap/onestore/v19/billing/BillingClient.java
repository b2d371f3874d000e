package com.cynovio.android.iap.onestore.v19.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * IAP API client.
 */
public interface BillingClient {

    /**
     * The interface Setup finished listener.
     */
    interface SetupFinishedListener {

        /**
         * Setup finished.
         *
         * @param result the result
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * The interface Client type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ClientType {
        /**
         * Type a client type.
         */
        int TYPE_A = 0;

        /**
         * Type b client type.
         */
        int TYPE_B = 1;

        /**
         * Type c client type.
         */
        int TYPE_C = 2;

        /**
         * Type d client type.
         */
        int TYPE_D = 3;
    }

    /**
     * Create {@link BillingClient} instance.
     */
    final class Builder {

        /**
         * The context is kept only to pass to each client that build() creates.
         */
        @NonNull
        private final Context context;

        /**
         * Instantiates a new Builder.
         *
         * @param context the context
         */
        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Build billing client.
         *
         * @return the billing client
         */
        public BillingClient build() {
            // Each call builds a separate client from the same context, so repeated calls do not
            // share one instance.
            return new OneStoreBillingClientImpl(context);
        }
    }

    /**
     * Gets the billing api version.
     *
     * @return the billing api version
     */
    @NonNull
    String getVersion();

    /**
     * Gets the connection state.
     *
     * @return the connection state
     */
    int getConnectionState();

    /**
     * Sets up the billing client for making billing requests.
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Queries product details.
     *
     * @param params the params
     * @return the product details
     * @throws BillingException     the billing exception
     * @throws InterruptedException the interrupted exception
     */
    @WorkerThread
    @NonNull
    List<ProductDetail> queryProductDetails(@NonNull ProductDetailsParams params)
            throws BillingException, InterruptedException;

    /**
     * Gets product details async.
     *
     * @param params   the params
     * @param listener the listener
     */
    void queryProductDetails(@NonNull ProductDetailsParams params, @NonNull ProductDetailsListener listener);

    /**
     * Query purchases.
     *
     * @param productType the product type
     * @return the purchase data list
     * @throws BillingException     the billing exception
     * @throws InterruptedException the interrupted exception
     */
    @WorkerThread
    @NonNull
    List<PurchaseData> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException;

    /**
     * Query purchases async.
     *
     * @param productType product type
     * @param listener    listener
     */
    void queryPurchases(@NonNull String productType, @NonNull PurchasesListener listener);

    /**
     * Disposes the billing client.
     */
    @UiThread
    void dispose();

    /**
     * Set purchases updated listener.
     *
     * @param listener listener
     */
    void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener);

    /**
     * Launch purchase flow in activity.
     *
     * @param activity the activity
     * @param params   the purchase flow params
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull PurchaseFlowParams params);

    /**
     * Launch one store login.
     */
    @WorkerThread
    void launchLoginFlow(@NonNull Activity activity) throws BillingException, InterruptedException;

    /**
     * Launch one store login async.
     */
    void launchLoginFlowAsync(@NonNull Activity activity, @NonNull IapResultListener listener);

    /**
     * Launch one store update or install.
     *
     * @param activity the activity
     */
    @WorkerThread
    void launchUpdateOrInstallFlow(@NonNull Activity activity) throws BillingException, InterruptedException;

    /**
     * Launch one store update or install async.
     *
     * @param activity the activity
     * @param listener the listener
     */
    void launchUpdateOrInstallFlowAsync(@NonNull Activity activity, @NonNull IapResultListener listener);

    /**
     * Acknowledges in-app purchase.
     *
     * @param params the params
     * @throws BillingException     the billing exception
     * @throws InterruptedException the interrupted exception
     */
    @NonNull
    PurchaseData acknowledgePurchase(@NonNull AcknowledgeParams params) throws BillingException, InterruptedException;

    /**
     * Acknowledge purchase async.
     *
     * @param params   the params
     * @param listener the listener
     */
    void acknowledgePurchase(@NonNull AcknowledgeParams params, @NonNull AcknowledgeListener listener);

    /**
     * Consumes a given in-app product.
     *
     * @param params the params
     * @return the consume result
     * @throws BillingException     the billing exception
     * @throws InterruptedException the interrupted exception
     */
    @WorkerThread
    @NonNull
    PurchaseData consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException;

    /**
     * Consume purchase async.
     *
     * @param params   the params
     * @param listener the listener
     */
    void consumePurchase(@NonNull ConsumeParams params, @NonNull ConsumeListener listener);
}
