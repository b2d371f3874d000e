package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Client for the Google Play Billing service.
 *
 * <p>Each operation checks the current connection state first and connects to the
 * billing service if it is not connected yet. This is why most methods accept a listener,
 * so that you can be notified when the operation is complete.
 * </p>
 */
public interface BillingClientApi {
    /**
     * Returns BillingClient adapter version.
     */
    String getVersion();

    /**
     * Creates the billing client and initializes the connection.
     *
     * @param listener The {@link SetupListener} to be called when setup is completed.
     */
    @UiThread
    void startSetup(@NonNull SetupListener listener);

    /**
     * Terminates the connection.
     */
    @UiThread
    void dispose();

    /**
     * Registers purchase listener.
     * {@link BillingClientApi} does not notify a purchase event if the purchase listener is not set.
     *
     * @param listener A {@link PurchasesUpdatedListener} to set.
     */
    void setPurchaseListener(@Nullable PurchasesUpdatedListener listener);

    /**
     * Launches Google Play Billing.
     *
     * @param activity The {@link Activity} instance implemented by the concrete class.
     * @param params Set of params required to launch the billing flow.
     */
    @AnyThread
    void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params);

    /**
     * Retrieves available products details from Google Play.
     * This method is blocking call. So, you shouldn't call this method on UI thread.
     *
     * @param params Set of params to get sku details.
     * @return A {@link SkuDetails} list.
     */
    @NonNull
    @WorkerThread
    List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params) throws BillingException, InterruptedException;

    /**
     * Retrieves available products asynchronously from Google Play.
     * A notification is sent to the specified SkuDetailsResponseListener listener when the query has completed.
     *
     * @param params Set of params to get sku details.
     * @param listener A SkuDetailsResponseListener to notify the result.
     */
    @AnyThread
    void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener);

    /**
     * Get the results of querying purchases through this {@link GoogleBillingClient}.
     * This method is blocking call. So you shouldn't call this method on UI thread.
     *
     * @param productType The product type to be queried.
     * @return A list of purchases.
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException;

    /**
     * Queries purchases details for the given product type asynchronously.
     * The result of querying purchases based on product type is passed on to the listener.
     *
     * @param productType The product type to be queried.
     * @param listener A PurchasesResponseListener to notify the result.
     */
    @AnyThread
    void queryPurchasesAsync(@NonNull String productType, @NonNull PurchasesResponseListener listener);

    /**
     * Consumes a previously purchased product.
     * This method is blocking call. So you shouldn't call this method on UI thread.
     *
     * @param params Set of params to consume the purchase.
     * @throws BillingException Throws if an error occurs while waiting the result.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException;

    /**
     * Consumes a previously purchased product.
     *
     * @param params Set of params to consume the purchase.
     * @param listener A ConsumeResponseListener to notify the result.
     */
    @AnyThread
    void consumePurchaseAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener);

    /**
     * Acknowledge purchase.
     * This method is blocking call. So you shouldn't call this method on UI thread.
     *
     * @throws BillingException Thrown if an error occurs while waiting the result.
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    /**
     * Acknowledge purchase.
     *
     * @param params Set of params to acknowledge the purchase.
     * @param listener An AcknowledgePurchaseResponseListener to notify the result.
     */
    @AnyThread
    void acknowledgePurchaseAsync(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener listener);

    /**
     * Builder for {@link BillingClientApi}.
     */
    final class Builder {
        /**
         * GoogleBillingClient keeps only this context's application context, so passing an
         * Activity here does not keep that Activity alive.
         */
        @NonNull private final Context context;
        /**
         * When null, purchase events are dropped until a listener is set on the built client with
         * setPurchaseListener.
         */
        @Nullable private PurchasesUpdatedListener purchaseListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Returns this builder so calls can be chained. Passing null clears a listener set
         * earlier.
         */
        public Builder setPurchaseListener(@Nullable PurchasesUpdatedListener purchaseUpdatedListener) {
            purchaseListener = purchaseUpdatedListener;
            return this;
        }

        /**
         * Each call returns a new client with no underlying BillingClient. Until startSetup runs
         * on the UI thread, every operation reports CLIENT_NULL instead of reaching the billing
         * service.
         */
        public BillingClientApi build() {
            // The context and listener are shared by every client built from this builder.
            return new GoogleBillingClient(context, purchaseListener);
        }
    }

    /**
     * A listener to be notified when the billing client finishes setup.
     *
     * @see BillingClientApi#startSetup(SetupListener)
     */
    interface SetupListener {
        /**
         * Indicates the billing client setup is finished.
         *
         * @param billingResult The billing operation result.
         */
        void onSetupResult(@NonNull BillingResult billingResult);
    }
}
