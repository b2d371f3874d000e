package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

/**
 * This client is used to query payment reservations.
 *
 * <pre>
 * // Create a client instance.
 * ReservationQueryClient client = new ReservationQueryClient.Builder()
 *         .setAppKey(appKey)
 *         .setPackageName(packageName)
 *         .setServiceZone(serviceZone)
 *         .build();
 *
 * ReservationByReceiptQuery query = new ReservationByReceiptQuery.Builder()
 *         .setReceiptId(receiptId)
 *         .build();
 *
 * // Query a reservation for the receipt ID.
 * MobillReservation reservation = client.queryReservationByReceiptId(query);
 * </pre>
 */
public interface ReservationQueryClient extends MobillClient {
    /**
     * Query a payment reservation with receipt ID.
     *
     * @param options The query options.
     * @return A payment reservation.
     * @throws MobillException if an error occurs.
     */
    @WorkerThread
    @Nullable
    MobillReservation queryReservationByReceiptId(@NonNull ReservationByReceiptQuery options) throws MobillException;

    /**
     * Query the latest payment reservation with purchase flow key.
     *
     * @param options The query options.
     * @return A payment reservation.
     * @throws MobillException if an error occurs.
     */
    @WorkerThread
    @Nullable
    MobillReservation queryLatestReservation(@NonNull LatestReservationQuery options) throws MobillException;

    /**
     * This builds instances of {@link ReservationQueryClient}.
     */
    class Builder {
        /**
         * The app key and package name stay null until set, and build() rejects them if they are
         * null or empty.
         */
        @Nullable
        private String appKey;
        @Nullable
        private String packageName;
        /**
         * Defaults to REAL, so only the app key and the package name have to be set before
         * build().
         */
        @Nullable
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * Set a app key.
         *
         * @param appKey The app key
         * @return This builder.
         */
        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Set a package name of the application.
         *
         * @param packageName The package name.
         * @return This builder.
         */
        @NonNull
        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Set a service zone.
         * The default value is {@link ServiceZone#REAL}.
         *
         * @param serviceZone The service zone.
         * @return This builder.
         */
        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Create a new instance of {@link ReservationQueryClient}.
         *
         * @return A new instance.
         */
        @NonNull
        public ReservationQueryClient build() {
            // Checked in this order, so the first missing value is the one reported.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Always builds the Amazon implementation, whatever the zone.
            return new AmazonMobillClient(appKey, packageName, serviceZone);
        }
    }
}
