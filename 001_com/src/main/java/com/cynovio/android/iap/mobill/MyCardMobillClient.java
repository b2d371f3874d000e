package com.cynovio.android.iap.mobill;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;

import java.util.List;

/**
 * This is MyCard implementations of mobile billing platform API.
 *
 */
public interface MyCardMobillClient {
    /**
     * This is a factory method to instantiate and return MyCard implementations of mobile billing platform API.
     *
     * @param mobillClient the client.
     * @return the MyCard implementations of mobile billing platform API.
     */
    @NonNull
    static MyCardMobillClient create(@NonNull MobillClient mobillClient) {
        // Each call returns a new wrapper around the given client. App key, service zone, store
        // code, product details and the consumable and activated purchase queries go straight to
        // that client. Reserve and verify build their own MyCard requests and send them through
        // it. The flow runs in two steps. The auth code from reservePurchase, via
        // MyCardMobillReservation.getAuthCode, goes into MyCardMobillVerificationParams together
        // with the access token and purchase data, and only verifyPurchase returns the purchase.
        return new MyCardMobillClientImpl(mobillClient);
    }

    /**
     * Gets the application key.
     *
     * @return the application key
     */
    @NonNull
    String getAppKey();

    /**
     * Gets the service zone.
     *
     * @return the service zone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * Gets the store code.
     *
     * @return the store code
     */
    @NonNull
    String getStoreCode();

    /**
     * Queries available product list from the market.
     *
     * @param queryProductDetailsParams Parameters containing products to query
     * @return The product details.
     * @throws MobillException if an error occurs during the operation.
     */
    @WorkerThread
    @NonNull
    List<MobillProductDetails> queryProductDetails(
            @NonNull QueryProductDetailsParams queryProductDetailsParams) throws MobillException;

    /**
     * <p>Reserves to purchase products and generates auth code.</p>
     * <p>You must verify the auth code in order to complete the purchase operation.</p>
     *
     * @param reservationParams Parameters of an operation to reserve to purchase products.
     * @return Result of the reservation.
     * @throws MobillException if an error occurs during the operation.
     */
    @NonNull
    MyCardMobillReservation reservePurchase(
            @NonNull MyCardMobillReservationParams reservationParams) throws MobillException;

    /**
     * Verifies and gets the purchase.
     *
     * @param verificationParams Parameters of an operation to verify and get the purchase.
     * @return The purchase.
     * @throws MobillException if an error occurs during the operation.
     */
    @NonNull
    MyCardMobillPurchase verifyPurchase(
            @NonNull MyCardMobillVerificationParams verificationParams) throws MobillException;

    /**
     * Queries purchases to be consumed and completed.
     *
     * @param queryConsumablePurchasesParams Parameters of an operation to query consumable purchases.
     * @return The purchases available to consume.
     * @throws MobillException if an error occurs during the operation.
     */
    @NonNull
    List<MobillPurchase> queryConsumablePurchases(
            @NonNull QueryConsumablePurchasesParams queryConsumablePurchasesParams) throws MobillException;

    /**
     * Queries purchases to be activated.
     *
     * @param queryActivatedPurchasesParams Parameters of an operation to query activated purchases.
     * @return The purchases available to activate.
     * @throws MobillException if an error occurs during the operation.
     */
    @NonNull
    List<MobillPurchase> queryActivatedPurchases(
            @NonNull QueryActivatedPurchasesParams queryActivatedPurchasesParams) throws MobillException;

    /**
     * Gets the version of the Billing service API.
     * Returned version consists of 1) MyCard SDK version and 2) payment application version, if available.
     *
     * @param context the application context.
     * @return Version name of Billing service API.
     */
    @NonNull
    String getBillingApiVersion(@NonNull Context context);
}
