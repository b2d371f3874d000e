package com.cynovio.android.iap.amazon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.IapReservation;

import java.util.Map;

/**
 * The reservation requests class.
 */
public class ReservationRequest {
    /**
     * Wraps an IapReservation together with the Amazon user id and marketplace. All other getters
     * delegate to the reservation.
     */
    @NonNull
    private final IapReservation reservation;
    @NonNull
    private final String marketUserId;
    @NonNull
    private final String marketplace;

    /**
     * Instantiates a new Reservation requests.
     *
     * @param reservation  the reservation
     * @param marketUserId   the {@link UserData} userId
     * @param marketplace the {@link UserData} marketplace
     */
    public ReservationRequest(@NonNull IapReservation reservation, @NonNull String marketUserId,
            @NonNull String marketplace) {
        this.reservation = reservation;
        this.marketUserId = marketUserId;
        this.marketplace = marketplace;
    }

    /**
     * userId here is the market user id, not the reservation's member id.
     */
    @NonNull
    public static ReservationRequest create(@NonNull IapReservation reservation, @NonNull String userId,
            @NonNull String marketplace) {
        return new ReservationRequest(reservation, userId, marketplace);
    }

    @NonNull
    public static ReservationRequest create(@NonNull IapReservation reservation, @NonNull UserData userData) {
        // Market user id and marketplace both come from the store's UserData.
        return create(reservation, userData.getUserId(), userData.getMarketplace());
    }

    /**
     * Gets product type.
     *
     * @return the product type.
     */
    @NonNull
    public String getProductType() {
        return reservation.getProductType();
    }

    /**
     * Gets product id.
     *
     * @return the product id.
     */
    @NonNull
    public String getProductId() {
        return reservation.getProductId();
    }

    /**
     * Gets unique seq.
     *
     * @return the unique seq.
     */
    @NonNull
    public String getPaymentSeq() {
        return reservation.getPaymentSeq();
    }

    /**
     * Gets member id.
     *
     * @return the member id.
     */
    @NonNull
    public String getUserId() {
        // Returns the reservation's member id; the store user id is getMarketUserId.
        return reservation.getUserId();
    }

    /**
     * Gets reservation time (unix epoch time)
     *
     * @return the reservation time.
     */
    public long getReservationTime() {
        return reservation.getReservationTime();
    }

    /**
     * Gets the access token.
     *
     * @return the access token.
     */
    @NonNull
    public String getAccessToken() {
        return reservation.getAccessToken();
    }

    /**
     * Gets extra data.
     *
     * @return the extras
     */
    @Nullable
    public Map<String, Object> getExtras() {
        return reservation.getExtras();
    }

    /**
     * Gets the market user id.
     *
     * @return the market user id.
     */
    @NonNull
    public String getMarketUserId() {
        return marketUserId;
    }

    /**
     * Gets the marketplace of the user.
     *
     * @return the marketplace.
     */
    @NonNull
    public String getMarketplace() {
        return marketplace;
    }

    @NonNull
    public IapReservation getReservation() {
        return reservation;
    }
}
