package com.cynovio.android.iap.amazon.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.amazon.ReservationRequest;

import java.util.List;

/**
 * Dao interface of reservation.
 */
public interface ReservationDao {
    /**
     * Returns the reservation request which matches the given {@code paymentSeq}.
     * 
     * @param paymentSeq payment sequence of reservation request.
     * @return the reservation request which matches the given {@code paymentSeq}.
     * @throws AmazonIapDatabaseException an error occurred in database.
     */
    @Nullable
    ReservationRequest getReservationByReceiptId(@NonNull String paymentSeq) throws AmazonIapDatabaseException;

    /**
     * Returns the latest reservation request of the given product and user data made at or before the given time.
     *
     * @param reservationTime reservation time.
     * @param productId product ID.
     * @param userData user data.
     * @return the latest reservation request of the given product and user data made at or before the given time.
     * @throws AmazonIapDatabaseException an error occurred in database.
     */
    @Nullable
    ReservationRequest getReservation(long reservationTime,
                                      @NonNull String productId,
                                      @NonNull UserData userData) throws AmazonIapDatabaseException;

    /**
     * Returns the reservation request which matches the given user data.
     *
     * @param userData user data.
     * @return the reservation request which matches the given user data.
     * @throws AmazonIapDatabaseException an error occurred in database.
     */
    @Nullable
    ReservationRequest getReservation(@NonNull UserData userData) throws AmazonIapDatabaseException;

    /**
     * Returns all reservation requests which matches the given user data.
     *
     * @param userData user data.
     * @return all reservation requests which matches the given user data.
     * @throws AmazonIapDatabaseException an error occurred in database.
     */
    @NonNull
    List<ReservationRequest> getReservations(@NonNull UserData userData) throws AmazonIapDatabaseException;

    /**
     * Returns all reservation request.
     *
     * @return all reservation request.
     * @throws AmazonIapDatabaseException an error occurred in database.
     */
    @NonNull
    List<ReservationRequest> getAllReservations() throws AmazonIapDatabaseException;

    /**
     * Inserts the given reservation request.
     * 
     * @param reservation reservation request to be inserted.
     * @throws AmazonIapDatabaseException an error occurred in database.
     */
    boolean insertReservation(@NonNull ReservationRequest reservation) throws AmazonIapDatabaseException;

    /**
     * Removes the reservation which matches the given payment seq.
     * 
     * @param paymentSeq payment sequence to be deleted.
     * @return The number of affected rows.
     */
    int deleteReservation(@NonNull String paymentSeq) throws AmazonIapDatabaseException;
    
    /**
     * Removes all the reservation which matches the given user data and the time smaller than the given time.
     * 
     * @param reservationTime time to be smaller than.
     * @return The number of affected rows.
     */
    int deleteReservationsBefore(long reservationTime, @NonNull UserData userData) throws AmazonIapDatabaseException;
}
