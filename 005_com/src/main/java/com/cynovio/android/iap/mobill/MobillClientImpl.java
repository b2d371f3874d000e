/*
 * Sends in-app billing requests to the server picked by the service zone and turns each reply into
 * a result object or a MobillException. Every blocking call takes the same path: it builds a
 * request from getUrl() and the stored keys, logs it, runs it through the inherited execute, logs
 * the reply, throws if the reply reports failure, and otherwise parses the payload. Each Async
 * variant wraps its blocking counterpart in a Runnable and hands it to runOnExecutor, so the
 * callback receives the result on the client's background thread. The fields are set once in the
 * constructor and only read afterwards, so the getters and background tasks share them.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * InAppBilling 클라이언트이다. ({@link MobillClient} 인터페이스 구현체)
 */
class MobillClientImpl extends MobillRequestExecutor {
    /**
     * Log tag used for every request and response line this client writes.
     */
    private static final String TAG = "MobillClient";

    /**
     * Built by Executors.newSingleThreadExecutor, so async tasks run one at a time, in the order
     * they were submitted, on a background worker thread.
     */
    @NonNull
    private final ExecutorService executor;

    /**
     * Sent with every request; storeCode is also sent with every request except changeStatus and
     * sendPurchaseEvent.
     */
    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    /**
     * Compared case-insensitively with the market app id returned by the product query.
     */
    @NonNull
    private final String packageName;
    /**
     * Selects the server address through getUrl().
     */
    @NonNull
    private final ServiceZone serviceZone;

    /**
     * 생성자
     *
     * @param appKey      서비스 ID
     * @param storeCode   마켓 코드
     * @param packageName 패키지 명
     * @param serviceZone 서비스 존
     */
    MobillClientImpl(@NonNull String appKey, @NonNull String storeCode, @NonNull String packageName, @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
        // Each client owns its own executor, so calls on one client are serialized while tasks
        // from different clients may run in parallel.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    @NonNull
    public MobillReservation reserve(@NonNull final ReservationParams params) throws MobillException {
        try {
            final MobillRequestPost request = new ReservationRequest(getUrl(), appKey, storeCode, params);
            // Indent of 2 only affects how readable the logged JSON is.
            MobillLog.d(TAG, "Request to reserve purchase: " + request.toJsonString(2));

            final ReservationResponseV3 response = execute(request, ReservationResponseV3.class);
            MobillLog.d(TAG, "Response to reserve purchase: " + response.toJsonString(2));

            // A failed reply carries a MobillTraceException cause only when it reports a trace
            // error; otherwise the cause is null. In both cases the thrown exception keeps the
            // server's code and message.
            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.parseReservation();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void reserveAsync(@NonNull final ReservationParams params, @NonNull final MobillClient.ReservationCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // Starts as the success result. It is replaced by the exception's result when
                // reserve fails, and reservation then stays null. Only MobillException is turned
                // into a result here.
                MobillResult result = MobillResults.RESERVE_SUCCESS;
                MobillReservation reservation = null;

                try {
                    reservation = reserve(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                // Runs on the executor thread, not on the caller's thread, so a listener that
                // touches the UI must switch threads itself.
                listener.onResult(result, reservation);
            }
        });
    }

    @Override
    @NonNull
    public List<MobillProduct> queryProductStatus(@NonNull final ActivationConfig params) throws MobillException {
        try {
            final MobillBaseRequest request = new QueryProductsRequest(getUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to query products: " + request.toJsonString(2));

            final QueryProductsResponseV3 response = execute(request, QueryProductsResponseV3.class);
            MobillLog.d(TAG, "Response to query products: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            final MobillProductList products = response.parseProducts();
            // The reply must name this app: packageName "com.example.app" with marketAppId
            // "COM.EXAMPLE.APP" passes. A missing marketAppId makes equalsIgnoreCase return false
            // and throws INVALID_MARKET_APP_ID, so no products are returned.
            if (!packageName.equalsIgnoreCase(products.getMarketAppId())) {
                throw MobillExceptions.INVALID_MARKET_APP_ID;
            }

            // Builds a new list from the reply's products array; the list is empty, not null, when
            // the reply has none.
            return products.getProducts();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void queryProductStatusAsync(@NonNull final ActivationConfig params, @NonNull final MobillClient.QueryProductStatusCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // Same pattern as reserveAsync: on failure the listener gets the error result
                // together with a null list.
                MobillResult result = MobillResults.QUERY_PRODUCTS_SUCCESS;
                List<MobillProduct> products = null;

                try {
                    products = queryProductStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onResult(result, products);
            }
        });
    }

    @Override
    @NonNull
    public MobillPurchase verifyReserved(@NonNull final ReservedVerificationParams params) throws MobillException {
        try {
            // Differs from verifyUnreserved only in the request type and params; both parse a
            // VerificationResponseV3 into a MobillPurchase.
            final MobillRequestPost request = new ReservedVerificationRequest(getUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toJsonString(2));

            final VerificationResponseV3 response = execute(request, VerificationResponseV3.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.parseVerification();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void verifyReservedAsync(@NonNull final ReservedVerificationParams params, @NonNull final MobillClient.VerificationCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // On failure the listener gets the exception's result and a null purchase; both
                // verify variants use the same callback type and the same success result.
                MobillResult result = MobillResults.VERIFY_PURCHASE_SUCCESS;
                MobillPurchase purchase = null;

                try {
                    purchase = verifyReserved(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onResult(result, purchase);
            }
        });
    }

    @Override
    @NonNull
    public MobillPurchase verifyUnreserved(@NonNull final UnreservedVerificationParams params) throws MobillException {
        try {
            final MobillRequestPost request = new UnreservedVerificationRequest(getUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to verify purchase: " + request.toJsonString(2));

            final VerificationResponseV3 response = execute(request, VerificationResponseV3.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.parseVerification();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void verifyUnreservedAsync(@NonNull final UnreservedVerificationParams params, @NonNull final MobillClient.VerificationCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.VERIFY_PURCHASE_SUCCESS;
                MobillPurchase purchase = null;

                try {
                    purchase = verifyUnreserved(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onResult(result, purchase);
            }
        });
    }

    @Override
    @NonNull
    public List<MobillPurchase> queryConsumablePurchases(@NonNull final QueryConsumablePurchasesParams params) throws MobillException {
        try {
            // Same request, check and parse steps as the other queries; the reply is parsed by
            // parsePurchases.
            final MobillRequestPost request = new QueryConsumablePurchasesRequest(getUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to query consumable purchases: " + request.toJsonString(2));

            final QueryConsumablePurchasesResponseV3 response = execute(request, QueryConsumablePurchasesResponseV3.class);
            MobillLog.d(TAG, "Response to query consumable purchases: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.parsePurchases();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void queryConsumablePurchasesAsync(@NonNull final QueryConsumablePurchasesParams params, @NonNull final MobillClient.QueryPurchasesCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.QUERY_CONSUMABLE_PURCHASES_SUCCESS;
                List<MobillPurchase> products = null;

                try {
                    products = queryConsumablePurchases(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onResult(result, products);
            }
        });
    }

    @Override
    @NonNull
    public List<MobillPurchase> queryPurchases(@NonNull final QuerySubscriptionsParams params) throws MobillException {
        try {
            // Sends a QuerySubscriptionsRequest and parses the reply with parseSubscriptions,
            // although the method is named queryPurchases.
            final MobillRequestPost request = new QuerySubscriptionsRequest(getUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to query subscriptions: " + request.toJsonString(2));

            final QuerySubscriptionsResponseV3 response = execute(request, QuerySubscriptionsResponseV3.class);
            MobillLog.d(TAG, "Response to query subscriptions: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.parseSubscriptions();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void queryPurchasesAsync(@NonNull final QuerySubscriptionsParams params, @NonNull final MobillClient.QueryPurchasesCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // Reports QUERY_SUBSCRIPTIONS_SUCCESS, matching the subscription request sent by
                // queryPurchases.
                MobillResult result = MobillResults.QUERY_SUBSCRIPTIONS_SUCCESS;
                List<MobillPurchase> products = null;

                try {
                    products = queryPurchases(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onResult(result, products);
            }
        });
    }

    @Override
    public void changeStatus(@NonNull final ChangeStatusParams params) throws MobillException {
        try {
            // No store code is sent. Success returns nothing, so the caller learns only of
            // failure, through the exception.
            final MobillRequestPost request = new ChangeStatusRequest(getUrl(), appKey, params);
            MobillLog.d(TAG, "Request to change purchase status: " + request.toJsonString(2));

            final ChangeStatusResponseV3 response = execute(request, ChangeStatusResponseV3.class);
            MobillLog.d(TAG, "Response to change purchase status: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    public void changeStatusAsync(@NonNull final ChangeStatusParams params, @NonNull final MobillClient.ChangeStatusCallback listener) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // The callback receives only a result, because changeStatus has no payload to hand
                // back.
                MobillResult result = MobillResults.CHANGE_STATUS_SUCCESS;

                try {
                    changeStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onResult(result);
            }
        });
    }

    @Override
    @NonNull
    public List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull final QuerySubscriptionsStatusParams params) throws MobillException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void querySubscriptionsStatusAsync(@NonNull final QuerySubscriptionsStatusParams params, @NonNull final MobillClient.QuerySubscriptionsStatusCallback listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendPurchaseEvent(@NonNull final PurchaseEventParams params) throws MobillException {
        try {
            // No store code is sent, and this request has no async counterpart, so callers choose
            // the thread it runs on.
            final MobillRequestPost request = new PurchaseTraceRequest(getUrl(), appKey, params);
            MobillLog.d(TAG, "Request to log purchase event: " + request.toJsonString(2));

            final PurchaseEventResponseV3 response = execute(request, PurchaseEventResponseV3.class);
            MobillLog.d(TAG, "Response to log purchase event: " + response.toJsonString(2));

            if (response.isFailure()) {
                final MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @Override
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @Override
    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @Override
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    @Override
    public URL getUrl() throws MalformedURLException {
        return MobillServerUrl.getServerUrl(serviceZone);
    }

    /**
     * Package-visible and not final, so a subclass in this package can replace how tasks are
     * dispatched.
     */
    @VisibleForTesting
    void runOnExecutor(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

}
