/*
 * Asks the store to reserve a purchase of one product for a user and returns the reservation.
 * call() first logs a RESERVE_PURCHASE event. reserve() then passes the product's type, ID and
 * price, plus the optional payload and extras, to OneStoreManager.reservePurchase. On failure, the
 * error is logged with the product and rethrown to the caller.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapTask;

import java.util.Map;

/**
 * 구매 예약 작업 클래스.
 */
class ReservePurchaseTask extends IapTask<IapReservation> {
    @NonNull
    private final OneStoreManager serviceHelper;
    @NonNull
    private final IapProductDetails productDetails;
    @NonNull
    private final String userId;
    /**
     * May be null; it is passed through to the store call without change.
     */
    @Nullable
    private final String developerPayload;
    /**
     * Optional key-value extras, passed through as given, null included.
     */
    @Nullable
    private final Map<String, String> extras;

    private static final String LOG_TAG = "ReservePurchaseTask";

    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param productDetails   상품 상세 객체
     * @param userId           사용자 아이디
     */
    ReservePurchaseTask(@NonNull OneStoreManager iapServiceHelper, @NonNull IapProductDetails productDetails, @NonNull String userId,
                        @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        this.serviceHelper = iapServiceHelper;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @NonNull
    private IapReservation reserve(@NonNull IapProductDetails productDetails, @NonNull String userId, @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        try {
            // The price comes from productDetails, so the reserved price is the one the caller
            // already fetched.
            return serviceHelper.reservePurchase(productDetails.getProductType(), productDetails.getProductId(), productDetails.getPrice(), userId, developerPayload, extras);
        } catch (IapException e) {
            // productDetails is logged as the product, so the failure entry identifies which
            // product could not be reserved.
            reportFailure(e, productDetails);
            throw e;
        }
    }

    private void reportEvent(@NonNull String message) {
        PurchaseLogger.log(serviceHelper, "RESERVE_PURCHASE", message, userId);
    }

    private void reportFailure(@NonNull IapException e, @Nullable IapProduct product) {
        PurchaseLogger.log(serviceHelper, "RESERVE_PURCHASE", e.getMessage(), userId, e.getResult(), product);
    }

    @WorkerThread
    @NonNull
    @Override
    public IapReservation call() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchase reservation task." +
                "\nproductDetails: " + productDetails +
                "\nuserId: " + userId);

        // Logged before the store call, so a failed reservation leaves both this entry and the
        // failure entry.
        reportEvent("Reserve purchase flow(" + productDetails.getProductId() + ").");

        // Reserve the purchase.
        final IapReservation reservation = reserve(productDetails, userId, developerPayload, extras);

        // The purchase reservation is successful.
        return reservation;
    }
}
