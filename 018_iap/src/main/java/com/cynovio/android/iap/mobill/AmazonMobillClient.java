/*
 * Queries the AppStore server for payment reservations of Amazon purchases, either by receipt ID
 * or as the latest reservation for a purchase flow key. Each query builds a POST request object
 * that holds its URL path and JSON body, logs the request, sends it through the inherited request
 * method and logs the response. A failure response becomes a MobillException whose cause is a
 * MobillTraceException when the server sent trace details. Otherwise the reservation is returned,
 * or null when the server reports none. URL and JSON errors are rethrown as developer errors.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;

import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Implementation of Amazon payment reservation query client.
 */
public class AmazonMobillClient extends MobillClientImpl implements ReservationQueryClient {
    private static final String TAG = "AmazonMobillClient";

    /**
     * Constructor.
     *
     * @param appKey        The app key.
     * @param packageName   The package name of the application.
     * @param appStoreZone The service zone.
     */
    public AmazonMobillClient(@NonNull String appKey, @NonNull String packageName, @NonNull ServiceZone appStoreZone) {
        // "AMAZON" is the same market ID that ReservationByReceiptQuery puts in its request body.
        super(appKey, "AMAZON", packageName, appStoreZone);
    }

    @WorkerThread
    @Nullable
    @Override
    public MobillReservation queryReservationByReceiptId(@NonNull ReservationByReceiptQuery query) throws MobillException {
        try {
            // Building the request can throw MalformedURLException or JSONException; both are
            // caught below.
            MobillRequestPost request = new ReservationByReceiptRequest(getUrl(), getAppKey(), query);

            MobillLog.d(TAG, "Request to query reservation by receipt id: " + request.toJsonString(2));

            QueryReservationByReceiptIdResponse response = request(request, QueryReservationByReceiptIdResponse.class);

            MobillLog.d(TAG, "Response to query reservation by receipt id: " + response.toJsonString(2));

            // The failure check comes before getReservation, so an error body is never read as a
            // reservation.
            if (response.isFailure()) {
                MobillTraceException traceException = null;
                // Without trace details the MobillException gets a null cause.
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.getReservation();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @WorkerThread
    @Nullable
    @Override
    public MobillReservation queryLatestReservation(@NonNull LatestReservationQuery query) throws MobillException {
        try {
            MobillRequestPost request = new LatestReservationRequest(getUrl(), getAppKey(), query);

            MobillLog.d(TAG, "Request to query latest reservation by purchase flow key: " + request.toJsonString(2));

            QueryLatestReservationByPurchaseFlowKeyResponse response = request(request, QueryLatestReservationByPurchaseFlowKeyResponse.class);

            MobillLog.d(TAG, "Response to query latest reservation by purchase flow key: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            // Null when the response has no result object or hasReserved is false.
            return response.getReservation();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }
}
