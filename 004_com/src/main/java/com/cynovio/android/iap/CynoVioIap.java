package com.cynovio.android.iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.CynoVioSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides method that enables the contents of a product, such as the application, to be used.
 */
public class CynoVioIap {
    private static final String TAG = "CynoVioIap";

    /**
     * These fields are guarded by the CynoVioIap class lock. Every static synchronized method and
     * the user id receiver share that lock.
     */
    @Nullable
    private static Context appContext;
    private static boolean initialized;
    @Nullable
    private static IapService service;

    /**
     * Guarded by its own lock rather than the class lock, so listeners can be registered or
     * unregistered without waiting on service calls.
     */
    @NonNull
    private static final List<IapService.PurchasesUpdatedListener> purchasesUpdatedListeners = new ArrayList<>();
    @NonNull
    private static final IapService.PurchasesUpdatedListener purchasesUpdatedListener = new IapService.PurchasesUpdatedListener() {
        @UiThread
        @Override
        public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults) {
            // Callbacks run while the list lock is held. Register and unregister calls from other
            // threads wait until every listener has returned.
            synchronized (purchasesUpdatedListeners) {
                for (IapService.PurchasesUpdatedListener listener : purchasesUpdatedListeners) {
                    listener.onPurchasesUpdated(purchaseResults);
                }
            }
        }
    };

    @NonNull
    private static final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLog.i(TAG, "User id changed.");
            // Uses the same lock as initialize and disposeService, so the service cannot be
            // swapped or disposed in the middle of this update.
            synchronized (CynoVioIap.class) {
                if (service != null) {
                    service.setUserId(CynoVioSdk.getUserId());
                }
            }
        }
    };

    /**
     * Initializes the In-app purchase service.
     * <p>
     * This method should be called before using other methods.
     *
     * @param config The configuration.
     */
    @UiThread
    public synchronized static void initialize(@NonNull CynoVioIapConfiguration config) {
        IapLog.i(TAG, "Initialize the NHN Cloud In-app purchase service.");
        IapLog.d(TAG, config.toString());
        // A second call disposes the old service first. That also unregisters the receiver, so it
        // is never registered twice.
        if (service != null) {
            IapLog.w(TAG, "Service is already valid.");
            disposeService();
        }
        // Assigned only after disposeService, which still needs the previous context to unregister
        // the receiver.
        appContext = config.getContext();
        service = IapServices.newService(IapConfiguration.newBuilder(config.getContext())
                .setAppKey(config.getAppKey())
                .setStoreCode(config.getStoreCode())
                .setServiceZone(config.getServiceZone())
                .setPurchasesUpdatedListener(purchasesUpdatedListener)
                .build());
        // Sets the current user id now. Later changes arrive through the receiver registered
        // below.
        service.setUserId(CynoVioSdk.getUserId());

        IntentFilter userIdChangedFilter = new IntentFilter("com.cynovio.core.USER_ID_CHANGED");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(userIdChangedReceiver, userIdChangedFilter);

        // Setup finishes asynchronously, and its result is only logged.
        service.startSetup(new IapService.SetupFinishedListener() {
            @UiThread
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "In-app purchase service setup process successful.");
                } else {
                    IapLog.e(TAG, "Failed to setup in-app purchase service: " + result.toJsonPrettyString());
                }
            }
        });
        // Set whatever the setup outcome and never cleared. It means initialize ran, not that
        // setup succeeded.
        initialized = true;
    }

    /**
     * Returns whether or not the In-app purchase service is initialized.
     *
     * @return Whether or not the In-app purchase service is initialized.
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * Leaves appContext unchanged, because initialize overwrites it right after this call.
     */
    @UiThread
    private synchronized static void disposeService() {
        IapLog.i(TAG, "Dispose the In-app purchase service.");
        // Unregister receiver.
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(userIdChangedReceiver);
        }
        // Dispose service.
        if (service != null) {
            service.dispose();
            service = null;
        }
    }

    /**
     * Registers a listener to be notified when purchases are updated.
     *
     * @param listener The purchases updated listener.
     */
    public static void registerPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            purchasesUpdatedListeners.add(listener);
        }
    }

    /**
     * Unregisters a listener to be notified when purchases are updated.
     *
     * @param listener The purchases updated listener.
     */
    public static void unregisterPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            purchasesUpdatedListeners.remove(listener);
        }
    }

    /**
     * Queries the product details.
     *
     * @param activity         The current activity.
     * @param productListener The product details response listener.
     */
    @UiThread
    public synchronized static void queryProductDetails(@NonNull Activity activity, @NonNull IapService.ProductDetailsResponseListener productListener) {
        getService().queryProductDetails(activity, productListener);
    }

    /**
     * Launches the purchase flow. Once the purchase is complete, the listener registered with {@link #registerPurchasesUpdatedListener(IapService.PurchasesUpdatedListener)} is called.
     *
     * @param activity           The current activity.
     * @param purchaseFlowParams The purchase parameters.
     */
    @UiThread
    public synchronized static void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams purchaseFlowParams) {
        getService().launchPurchaseFlow(activity, purchaseFlowParams);
    }

    /**
     * Queries consumable items purchased by the user and not consumed.
     * <p>
     * <strong>{@link #queryConsumablePurchases(Activity, IapQueryPurchasesParams, IapService.PurchasesResponseListener)}
     * must be used instead of this method.</strong>
     *
     * @param activity         The current activity.
     * @param purchasesListener The purchases response listener.
     */
    @UiThread
    @Deprecated
    public synchronized static void queryConsumablePurchases(@NonNull Activity activity,
                                                             @NonNull IapService.PurchasesResponseListener purchasesListener) {
        getService().queryConsumablePurchases(activity, purchasesListener);
    }

    /**
     * Queries consumable items purchased by the user and not consumed.
     *
     * @param activity         The current activity.
     * @param params            The query purchases params.
     * @param purchasesListener The purchases response listener.
     */
    @UiThread
    public synchronized static void queryConsumablePurchases(@NonNull Activity activity,
                                                             @NonNull IapQueryPurchasesParams params,
                                                             @NonNull IapService.PurchasesResponseListener purchasesListener) {
        getService().queryConsumablePurchases(activity, params, purchasesListener);
    }

    /**
     * Queries activated items purchased by the user.
     * <p>
     * <strong>{@link #queryActivatedPurchases(Activity, IapQueryPurchasesParams, IapService.PurchasesResponseListener)}
     * must be used instead of this method.</strong>
     *
     * @param activity         The current activity.
     * @param purchasesListener The purchases response listener.
     */
    @UiThread
    @Deprecated
    public synchronized static void queryActivatedPurchases(@NonNull Activity activity,
                                                            @NonNull IapService.PurchasesResponseListener purchasesListener) {
        getService().queryActivatedPurchases(activity, purchasesListener);
    }

    /**
     * Queries activated items purchased by the user.
     *
     * @param activity         The current activity.
     * @param params            The query purchases params.
     * @param purchasesListener The purchases response listener.
     */
    @UiThread
    public synchronized static void queryActivatedPurchases(@NonNull Activity activity,
                                                            @NonNull IapQueryPurchasesParams params,
                                                            @NonNull IapService.PurchasesResponseListener purchasesListener) {
        getService().queryActivatedPurchases(activity, params, purchasesListener);
    }

    /**
     * Queries the subscription status that the user has purchased.
     * <p>
     * The subscription expired data is not included in the response.
     *
     * @param activity                The current activity.
     * @param subscriptionsStatusListener The subscription status response listener.
     */
    @UiThread
    public synchronized static void querySubscriptionsStatus(@NonNull Activity activity,
                                                                 @NonNull IapService.SubscriptionsStatusResponseListener subscriptionsStatusListener) {
        // Expired subscriptions are left out by default.
        querySubscriptionsStatus(activity, false, subscriptionsStatusListener);
    }

    /**
     * Queries the subscription status that the user has purchased.
     *
     * @param activity                The current activity.
     * @param includeExpired          Whether to include expired data in the response.
     * @param subscriptionsStatusListener The subscription status response listener.
     */
    @UiThread
    public synchronized static void querySubscriptionsStatus(@NonNull Activity activity,
                                                                 boolean includeExpired,
                                                                 @NonNull IapService.SubscriptionsStatusResponseListener subscriptionsStatusListener) {
        getService().querySubscriptionsStatus(activity, includeExpired, subscriptionsStatusListener);
    }

    @NonNull
    static synchronized IapService getService() {
        // Every query and purchase method goes through here, so calling any of them before
        // initialize throws IllegalStateException.
        if (service == null) {
            throw new IllegalStateException("The service is not valid. You must activate the service by calling CynoVioIap.startSetup().");
        }
        // Refreshes the user id on every call, in addition to the update made by the broadcast
        // receiver.
        service.setUserId(CynoVioSdk.getUserId());
        return service;
    }
}
