/*
 * Implements the billing client by turning each operation into an HTTP request, sending it, and
 * mapping the parsed reply to either a result or a MobillException. Every synchronous method
 * follows one path: it builds a typed request from getUrl(), the app key and often the store code,
 * logs it, and passes it to request(). request() runs the HTTP call and builds the typed response
 * from the body; the method then throws if that response reports failure, or returns its payload.
 * Each *Async method wraps its synchronous partner in a task on one shared single-thread executor
 * and reports a MobillResult plus any data to a listener. The acceleration-domain flag is the only
 * mutable state, and it is read whenever a URL is built.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

class MobillClientImpl implements MobillClient {

    /**
     * Tag for every MobillLog.d call below; each operation logs its request before sending and its
     * response after it is built from the reply.
     */
    private static final String TAG = "MobillClient";

    @NonNull
    private final String appKey;
    @NonNull
    private final String packageName;
    @NonNull
    private final String storeCode;
    @NonNull
    private final ServiceZone serviceZone;
    /**
     * One worker thread shared by all *Async methods: tasks queue and run one at a time in
     * submission order, so a slow network call delays every later async call, and every listener
     * is called on this thread, not on the caller's.
     */
    private final ExecutorService executor;
    /**
     * Starts false; getUrl reads it each time a request is built, so a change applies to any
     * request built afterwards, including async tasks that are queued but have not yet started.
     */
    private boolean accelerationDomainEnabled;

    MobillClientImpl(@NonNull String appKey,
                     @NonNull String storeCode,
                     @NonNull String packageName,
                     @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
        // Each client gets its own worker thread, so two clients do not serialize each other's
        // async calls.
        this.executor = Executors.newSingleThreadExecutor();
    }

    private void runAsync(@NonNull Runnable runnable) {
        // Returns at once; the runnable runs later on the executor thread.
        executor.execute(runnable);
    }

    @NonNull
    @Override
    public MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException {
        try {
            // getUrl() is evaluated here, so the service zone and acceleration flag in effect at
            // this moment pick the endpoint; a malformed URL lands in the catch below as a
            // developer error.
            ReservationRequest request = new ReservationRequest(getUrl(),
                    appKey,
                    storeCode,
                    params);
            // The string is concatenated before MobillLog.d is called, so the request is
            // serialized on every call whether or not the log call prints it.
            MobillLog.d(TAG, "Request to reserve purchase: " + request.toJsonString(2));
            // Waits until request() returns; HTTP-level failures are already thrown there as
            // MobillException, so reaching the next line means a body was received and turned into
            // a ReservationResponse.
            ReservationResponse response = request(request, ReservationResponse.class);
            MobillLog.d(TAG, "Response to reserve purchase: " + response.toJsonString(2));
            // A reply can arrive over HTTP successfully yet still report failure in its own
            // fields; that case becomes a MobillException carrying the server's code and message,
            // which the async wrapper converts to a MobillResult through getResult().
            if (response.isFailure()) {
                MobillTraceException cause = null;
                // The trace error is optional: when present it becomes the cause, so its code and
                // message survive for diagnosis; when absent the exception has a null cause.
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
            return response.getResult();
        } catch (MalformedURLException | JSONException e) {
            // Catches MalformedURLException from getUrl() and JSONException thrown inside the try
            // block, and reports both as developer errors rather than server failures; a
            // MobillException thrown above passes through untouched.
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void reservePurchaseAsync(
            @NonNull final ReservationParams params,
            @NonNull final ReserveFinishedListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Starts as the success result and is replaced only if the call throws, so the
                // listener sees success exactly when a reservation was returned; on failure the
                // reservation stays null.
                MobillResult result = MobillResults.RESERVE_SUCCESS;
                MobillReservation reservation = null;
                try {
                    reservation = reservePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                // Called once per task, on the executor thread; an unchecked exception from
                // reservePurchase would skip it, since only MobillException is caught.
                listener.onReserveFinished(result, reservation);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params) throws MobillException {
        try {
            QueryProductDetailsRequest request = new QueryProductDetailsRequest(getUrl(),
                    appKey,
                    storeCode,
                    params);
            MobillLog.d(TAG, "Request to query product details: " + request.toJsonString(2));
            QueryProductDetailsResponse response = request(request, QueryProductDetailsResponse.class);
            MobillLog.d(TAG, "Response to query product details: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }

            QueryProductDetailsResult data = response.getResult();
            // Even a successful reply is rejected when isAppUsing() is false, throwing the preset
            // MobillExceptions.defaultException instance instead of returning products.
            if (!data.isAppUsing()) {
                throw MobillExceptions.defaultException;
            }

            // The app ID in the result must match this client's package name, ignoring case: with
            // packageName "com.example.shop", an appId of "COM.EXAMPLE.SHOP" passes, while
            // "com.example.other" throws secondaryException. This check runs after the isAppUsing
            // test, so a reply failing both reports defaultException.
            if (!packageName.equalsIgnoreCase(data.getAppId())) {
                throw MobillExceptions.secondaryException;
            }

            return data.getProductDetailsList();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void queryProductDetailsAsync(
            @NonNull final QueryProductDetailsParams params,
            @NonNull final ProductDetailsResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the other wrappers: success by default, the exception's result
                // on failure, and a null list when the query threw.
                MobillResult result = MobillResults.PRODUCT_DETAILS_SUCCESS;
                List<MobillProductDetails> productDetailsList = null;

                try {
                    productDetailsList = queryProductDetails(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onProductDetailsResponse(result, productDetailsList);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException {
        try {
            ReservedVerificationRequest request = new ReservedVerificationRequest(getUrl(),
                    appKey,
                    storeCode,
                    params);
            // Reserved and unreserved verification share PurchaseResponse and the same log
            // text; only the request type differs.
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toJsonString(2));
            PurchaseResponse response = request(request, PurchaseResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
            return response.getResult();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void verifyReservedPurchaseAsync(
            @NonNull final ReservedVerificationParams params,
            @NonNull final VerifyResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Shares VERIFY_SUCCESS and VerifyResponseListener with
                // verifyUnreservedPurchaseAsync, so a success report looks the same for both
                // verification paths.
                MobillResult result = MobillResults.VERIFY_SUCCESS;
                MobillPurchase purchase = null;

                try {
                    purchase = verifyReservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws MobillException {
        try {
            UnreservedVerificationRequest request = new UnreservedVerificationRequest(getUrl(),
                    appKey,
                    storeCode,
                    params);
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toJsonString(2));
            PurchaseResponse response = request(request, PurchaseResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
            return response.getResult();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void verifyUnreservedPurchaseAsync(
            @NonNull final UnreservedVerificationParams params,
            @NonNull final VerifyResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.VERIFY_SUCCESS;
                MobillPurchase purchase = null;

                try {
                    purchase = verifyUnreservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws MobillException {
        try {
            QueryConsumablePurchasesRequest request = new QueryConsumablePurchasesRequest(getUrl(),
                    appKey,
                    storeCode,
                    params);
            MobillLog.d(TAG, "Request to query consumable purchases: " + request.toJsonString(2));
            QueryConsumablePurchasesResponse response = request(request, QueryConsumablePurchasesResponse.class);
            MobillLog.d(TAG, "Response to query consumable purchases: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
            // The list comes from getPurchases() rather than getResult(), unlike the single-item
            // operations above.
            return response.getPurchases();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void queryConsumablePurchasesAsync(
            @NonNull final QueryConsumablePurchasesParams params,
            @NonNull final PurchasesResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // This wrapper and queryActivatedPurchasesAsync use the same listener type and
                // differ only in the success constant and the method they call.
                MobillResult result = MobillResults.CONSUMABLE_QUERY_SUCCESS;
                List<MobillPurchase> purchases = null;

                try {
                    purchases = queryConsumablePurchases(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws MobillException {
        try {
            QueryActivatedPurchasesRequest request = new QueryActivatedPurchasesRequest(getUrl(),
                    appKey,
                    storeCode,
                    params);
            MobillLog.d(TAG, "Request to query activated purchases: " + request.toJsonString(2));
            QueryActivatedPurchasesResponse response = request(request, QueryActivatedPurchasesResponse.class);
            MobillLog.d(TAG, "Response to query activated purchases: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
            return response.getPurchases();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void queryActivatedPurchasesAsync(
            @NonNull final QueryActivatedPurchasesParams params,
            @NonNull final PurchasesResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.ACTIVATED_QUERY_SUCCESS;
                List<MobillPurchase> purchases = null;

                try {
                    purchases = queryActivatedPurchases(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        try {
            // Unlike the query and verify calls, this request is built without the store code,
            // from only the URL, app key and params; the status-change, subscription-status and
            // purchase-event requests below are built the same way.
            ConsumptionRequest request = new ConsumptionRequest(getUrl(),
                    appKey,
                    params);
            MobillLog.d(TAG, "Request to consume purchase: " + request.toJsonString(2));
            ConsumptionResponse response = request(request, ConsumptionResponse.class);
            MobillLog.d(TAG, "Response to consume purchase: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void consumePurchaseAsync(
            @NonNull final ConsumptionParams params,
            @NonNull final ConsumeResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Consumption returns no data, so the listener receives only the result: success
                // by default, or the exception's result if consumePurchase threw.
                MobillResult result = MobillResults.CONSUME_SUCCESS;

                try {
                    consumePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onConsumeResponse(result);
            }
        });
    }

    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            // The reply carries only success or failure, so after the failure check the method
            // simply returns.
            ChangeStatusRequest request = new ChangeStatusRequest(getUrl(),
                    appKey,
                    params);
            MobillLog.d(TAG, "Request to change purchase status: " + request.toJsonString(2));
            ChangeStatusResponse response = request(request, ChangeStatusResponse.class);
            MobillLog.d(TAG, "Response to change purchase status: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void changePurchaseStatusAsync(
            @NonNull final ChangeStatusParams params,
            @NonNull final ChangeStatusFinishedListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.STATUS_CHANGE_SUCCESS;

                try {
                    changePurchaseStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onChangeStatusFinished(result);
            }
        });
    }

    @NonNull
    @Override
    public List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws MobillException {
        try {
            // On success the list comes from getSubscriptionsStatus() instead of getResult().
            QuerySubscriptionsStatusRequest request = new QuerySubscriptionsStatusRequest(getUrl(),
                    appKey,
                    params);
            MobillLog.d(TAG, "Request to query subscriptions status: " + request.toJsonString(2));
            QuerySubscriptionsStatusResponse response = request(request, QuerySubscriptionsStatusResponse.class);
            MobillLog.d(TAG, "Response to query subscriptions status: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
            return response.getSubscriptionsStatus();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void querySubscriptionsStatusAsync(
            @NonNull final QuerySubscriptionsStatusParams params,
            @NonNull final SubscriptionsStatusResponseListener listener) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // A failed query leaves statusList null, so listeners must check the result before
                // reading the list.
                MobillResult result = MobillResults.SUBSCRIPTION_STATUS_SUCCESS;
                List<MobillSubscriptionStatus> statusList = null;

                try {
                    statusList = querySubscriptionsStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onSubscriptionsStatusResponse(result, statusList);
            }
        });
    }

    /**
     * Has no async partner in this class: it runs on the calling thread and waits for the HTTP
     * call, with the same failure handling as the other operations.
     */
    @Override
    public void logPurchaseEvent(@NonNull PurchaseEventParams params) throws MobillException {
        try {
            PurchaseEventRequest request = new PurchaseEventRequest(getUrl(),
                    appKey,
                    params);
            MobillLog.d(TAG, "Request to log purchase event: " + request.toJsonString(2));
            PurchaseEventResponse response = request(request, PurchaseEventResponse.class);
            MobillLog.d(TAG, "Response to log purchase event: " + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getCode(), response.getMessage(), cause);
            }
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Override
    public void setEnabledAccelerationDomain(boolean enabled) {
        // Changes which endpoint getUrl() returns for requests built afterwards; a request already
        // constructed keeps the URL it was given.
        accelerationDomainEnabled = enabled;
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return accelerationDomainEnabled;
    }

    @NonNull
    @Override
    public URL getUrl() throws MalformedURLException {
        // The endpoint is derived from the service zone and the acceleration flag on each call,
        // not cached, so every new request picks up the current flag.
        return MobillUrlProvider.getUrl(serviceZone, accelerationDomainEnabled);
    }

    /**
     * Runs in two phases: it sends the request and rejects any unsuccessful HTTP reply, then it
     * constructs the caller's response class from the body. T must declare a constructor taking
     * one String, because that constructor is found by reflection. If it is missing, or if it
     * throws, the failure becomes a developer error rather than a server error.
     */
    @Override
    public <T extends MobillResponse> T request(@NonNull HttpRequest request,
                                                @NonNull Class<T> classOfT) throws MobillException {
        DefaultHttpResponse response;
        try {
            response = HttpClient.execute(request, DefaultHttpResponse.class);
            // An unsuccessful HTTP status becomes a MobillException with the HTTP code and
            // message, and the body is not parsed in that case.
            if (!response.isSuccessful()) {
                throw new MobillException(response.getCode(), response.getMessage());
            }
        } catch (IOException e) {
            // IOException from the transport is wrapped through newException, kept apart from the
            // developer-error path used for URL and parsing problems.
            throw MobillExceptions.newException(e.toString(), e);
        }

        try {
            // Looks up a constructor declared on classOfT that takes one String and passes it the
            // raw body; exceptions thrown inside that constructor arrive wrapped in
            // InvocationTargetException and are caught below.
            return classOfT.getDeclaredConstructor(String.class).newInstance(response.getBody());
        } catch (Exception e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }
}
