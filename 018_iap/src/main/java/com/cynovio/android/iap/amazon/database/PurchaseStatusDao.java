package com.cynovio.android.iap.amazon.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.amazon.PurchaseStatus;

import java.util.List;

/**
 * Interface for database table PURCHASE_STATUS.
 */
public interface PurchaseStatusDao {
    /**
     * Finds a purchase status with the given receipt identifier.
     *
     * @param receiptId Receipt identifier.
     * @return Purchase status. {@code null} if not found.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    @Nullable
    PurchaseStatus getPurchaseStatusByReceiptId(@NonNull String receiptId) throws AmazonIapDatabaseException;

    /**
     * Finds purchase statuses of the given user.
     *
     * @param userData User data.
     * @return Purchase status list.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    @NonNull
    List<PurchaseStatus> findPurchasesByUser(@NonNull UserData userData) throws AmazonIapDatabaseException;

    /**
     * Gets all the Purchase status list.
     *
     * @return Purchase status list.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    @NonNull
    List<PurchaseStatus> findAllPurchases() throws AmazonIapDatabaseException;

    /**
     * Saves the specific purchase status to database.
     *
     * @param purchase Purchase status.
     * @return If the purchase status has been saved, returns {@code true}, otherwise {@code false}.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    boolean insertPurchaseStatus(@NonNull PurchaseStatus purchase) throws AmazonIapDatabaseException;

    /**
     * Updates the status of the purchase which has the given receipt identifier.
     *
     * @param receiptId Receipt identifier.
     * @param status    Purchase status.
     * @return The number of rows updated.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    int updateStatus(@NonNull String receiptId, @NonNull String status) throws AmazonIapDatabaseException;

    /**
     * Deletes the purchase with the given receipt ID.
     *
     * @param receiptId Receipt identifier.
     * @return The number of rows deleted.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    int deleteByReceiptId(@NonNull String receiptId) throws AmazonIapDatabaseException;

    /**
     * Deletes the purchases of the given user that have the given status.
     *
     * @param status   Purchase status.
     * @param userData  User data.
     * @return The number of rows deleted.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    int deleteByStatusAndUser(@NonNull String status, @NonNull UserData userData) throws AmazonIapDatabaseException;

    /**
     * Deletes purchases of the given user purchased before the given timestamp.
     *
     * @param timestampSec Timestamp.
     * @param userData     User data.
     * @return The number of rows deleted.
     * @throws AmazonIapDatabaseException Thrown when failed to access database.
     */
    int deleteByPurchaseTimeBefore(long timestampSec, @NonNull UserData userData) throws AmazonIapDatabaseException;
}
