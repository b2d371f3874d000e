package com.cynovio.android.iap.huawei.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface BillingClient {
    /**
     * Callback class for {@link #init(SetupFinishedListener)}.
     */
    interface SetupFinishedListener {
        /**
         * Callback function for initialization of <code>BillingClient</code>.
         *
         * @param result Result of initialization.
         */
        void onInitResult(@NonNull BillingResult result);
    }

    /**
     * Initialize <code>BillingClient</code> by registering callback functions.
     *
     * @param listener A callback function for initialization results.
     * @see #dispose()
     */
    @UiThread
    void init(@NonNull SetupFinishedListener listener);

    /**
     * Release the resources used by <code>BillingClient</code>.
     *
     * @see #init(SetupFinishedListener)
     * @see #getConnectionState()
     */
    @UiThread
    void dispose();

    /**
     * Returns the active connection state.
     *
     * @return Active connection state.
     */
    int getConnectionState();

    /**
     * Returns the version of the billing API behind this client.
     *
     * @return Billing API version, or -1 when it is unknown.
     */
    int getApiVersion();

    /**
     * Callback class for {@link #setPurchaseListener(PurchaseFinishedListener)}.
     */
    interface PurchaseFinishedListener {
        /**
         * Callback function that returns purchase result.
         *
         * @param result      Result of the purchase.
         * @param signedInApp Signed in-app billing, or <code>null</code>.
         */
        void onPurchaseResult(@NonNull BillingResult result, @Nullable SignedPurchase signedInApp);
    }

    /**
     * Set the callback function for the purchase results.
     *
     * @param listener The callback function to receive purchase results.
     */
    void setPurchaseListener(@Nullable PurchaseFinishedListener listener);

    /**
     * Execute the purchase logic using the activity as the parent.
     *
     * @param activity      Parent activity object for the purchase logic.
     * @param priceType     Price type.
     * @param productId     The product id to buy.
     * @param developerData An optional String representing information about the purchase.
     * @see #setPurchaseListener(PurchaseFinishedListener)
     */
    void launchPurchaseFlow(@NonNull Activity activity, int priceType, @NonNull String productId, @Nullable String developerData);

    /**
     * Callback class for {@link #queryProducts(int, List, ProductInfoListener)}.
     */
    interface ProductInfoListener {
        /**
         * Callback function that returns products result.
         *
         * @param result       Result of the products request.
         * @param productsInfo List of products result.
         */
        void onProductsResult(@NonNull BillingResult result, @Nullable List<ProductInfo> productsInfo);
    }

    /**
     * Requests the products details asynchronously.
     *
     * @param priceType           Price type.
     * @param productIdList       List of product IDs.
     * @param productInfoListener Request the products result through the {@link ProductInfoListener}.
     * @see #queryProducts(int, List)
     */
    void queryProducts(int priceType, @NonNull List<String> productIdList, @NonNull ProductInfoListener productInfoListener);

    /**
     * Requests the products details synchronously.
     *
     * @param priceType     Price type.
     * @param productIdList List of product IDs.
     * @return List of products result.
     * @throws BillingException     Products request failed.
     * @throws InterruptedException Currently the thread has been interrupted.
     * @see #queryProducts(int, List, ProductInfoListener)
     */
    @WorkerThread
    @NonNull
    List<ProductInfo> queryProducts(int priceType, @NonNull List<String> productIdList) throws BillingException, InterruptedException;

    /**
     * Callback class for {@link #queryOwnedPurchases(int, OwnedPurchasesListener)}.
     */
    interface OwnedPurchasesListener {
        /**
         * Callback function that returns owned purchase result.
         *
         * @param result      Result of the owned purchase request.
         * @param signedInApp Signed in-app billings.
         */
        void onOwnedPurchasesResult(@NonNull BillingResult result, @Nullable List<SignedPurchase> signedInApp);
    }

    /**
     * Requests the in-app billing that are owned by app users asynchronously.
     *
     * @param priceType              Price type.
     * @param ownedPurchasesListener Request the owned purchase result through the {@link OwnedPurchasesListener}.
     * @see #queryOwnedPurchases(int)
     */
    void queryOwnedPurchases(int priceType, @NonNull OwnedPurchasesListener ownedPurchasesListener);

    /**
     * Requests the in-app billing that are owned by app users synchronously.
     *
     * @param priceType Price type.
     * @return List of signed in-app billing that are owned by app users.
     * @throws BillingException     Owned purchase request failed.
     * @throws InterruptedException Currently the thread has been interrupted.
     * @see #queryOwnedPurchases(int, OwnedPurchasesListener)
     */
    @WorkerThread
    @NonNull
    List<SignedPurchase> queryOwnedPurchases(int priceType) throws BillingException, InterruptedException;

    /**
     * Callback class for {@link #consume(String, ConsumeListener)}.
     */
    interface ConsumeListener {
        /**
         * Callback function that returns the consume result.
         *
         * @param result        Result of the consume request.
         * @param purchaseToken Information about the consumed product.
         */
        void onConsumeResult(@NonNull BillingResult result, @Nullable String purchaseToken);
    }

    /**
     * Consume the purchase request using the listener.
     *
     * @param purchaseToken   Purchase token.
     * @param consumeListener Callback function to receive the consume request result.
     * @see #consume(String)
     */
    void consume(@NonNull String purchaseToken, @NonNull ConsumeListener consumeListener);

    /**
     * Synchronously consume the purchased product.
     *
     * @param purchaseToken Purchase token.
     * @return Information about the consumed product.
     * @throws BillingException     Consume request failed.
     * @throws InterruptedException Currently the thread has been interrupted.
     * @see #consume(String, ConsumeListener)
     */
    @WorkerThread
    @NonNull
    String consume(@NonNull String purchaseToken) throws BillingException, InterruptedException;

    // Creates clients from a Context. The only implementation it builds is
    // HuaweiBillingClientImpl.
    final class BillingClientBuilder {

        @NonNull
        private final Context context;

        /**
         * The context is stored as given and passed unchanged to each built client.
         */
        public BillingClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Each call creates a new, separate client. Call init on it before use and dispose when
         * done.
         */
        public BillingClient build() {
            return new HuaweiBillingClientImpl(context);
        }
    }
}
