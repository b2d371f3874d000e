/*
 * Adapts an existing MobillClient for SDK external payment by wrapping it and forwarding almost
 * every call to it unchanged. Only reservePurchase and queryExternalPurchase do their own work.
 * Each builds an external-payment request from the wrapped client's URL and app key, sends it
 * through the wrapped client's request method, and turns a failed response into a MobillException.
 * The asynchronous reservation call is not forwarded; it is refused through its listener. The one
 * wrapped client is fixed at construction and holds all configuration, such as app key, store code
 * and service zone.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

/**
 * SDK 외부결제
 */
public final class ExtPayMobillClientImpl implements ExtPayMobillClient {
    /**
     * Tag for the debug logs that print each request and response as JSON indented by two spaces.
     */
    private static final String LOG_TAG = "ExternalPaymentMobillClient";
    /**
     * Wrapped client that supplies configuration, URL and HTTP transport; every forwarding method
     * and both request-building methods go through it.
     */
    private final MobillClient client;

    public ExtPayMobillClientImpl(@NonNull MobillClient mobillClient) {
        this.client = mobillClient;
    }

    /**
     * Test-only path that builds the wrapped client from raw settings through MobillClient.Builder
     * instead of taking a ready one.
     */
    @VisibleForTesting
    ExtPayMobillClientImpl(@NonNull String appKey, @NonNull String storeCode, @NonNull String packageName, @NonNull ServiceZone serviceZone) {
        this(new MobillClient.Builder().setAppKey(appKey)
                .setPackageName(packageName)
                .setStoreCode(storeCode)
                .setServiceZone(serviceZone)
                .build());
    }

    /**
     * 외부 결제 상품 구매 예약을 동기적으로 진행한다.
     *
     * @param params 외부 결제 예약 파라미터
     * @return 예약 정보
     */
    @Override
    @NonNull
    public MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException {
        try {
            // The store code is sent with the reservation but not with the external purchase query
            // further down.
            ExternalReservationRequest request = new ExternalReservationRequest(this.client.getUrl(), getAppKey(), getStoreCode(), params);
            MobillLog.d(LOG_TAG, "Request to reserve purchase: " + request.toJsonString(2));
            ExtPayReservationResponse response = request(request, ExtPayReservationResponse.class);
            MobillLog.d(LOG_TAG, "Response to reserve purchase: " + response.toJsonString(2));
            // A parsed response can still report failure. Its server code and message become the
            // MobillException, and a MobillTraceException cause is attached only when the response
            // carries trace details; otherwise the cause is null.
            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            // Reads the reservation from the response's "result" object; a missing result raises
            // JSONException, which is handled below.
            return response.toReservation();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    /**
     * External payment does not support async reserve.
     */
    @Override
    public void reservePurchaseAsync(@NonNull ReservationParams params, @NonNull ReserveFinishedListener listener) {
        // The listener is called at once on the calling thread with a developer-error result and a
        // null reservation; nothing is sent to the server and the wrapped client is not used.
        UnsupportedOperationException exception = new UnsupportedOperationException("External payment does not support async reserve.");
        listener.onReserveFinished(MobillResults.newDeveloperError(exception.getMessage(), exception), null);
    }

    /**
     * From here on, product, verification, purchase-query, consumption, status and logging calls
     * pass straight to the wrapped client, so their threading, errors and results are its own.
     */
    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params) throws MobillException {
        return this.client.queryProductDetails(params);
    }

    @Override
    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener listener) {
        this.client.queryProductDetailsAsync(params, listener);
    }

    @NonNull
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException {
        return this.client.verifyReservedPurchase(params);
    }

    @Override
    public void verifyReservedPurchaseAsync(@NonNull ReservedVerificationParams params, @NonNull VerifyResponseListener listener) {
        this.client.verifyReservedPurchaseAsync(params, listener);
    }

    @NonNull
    @Override
    public MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws MobillException {
        return this.client.verifyUnreservedPurchase(params);
    }

    @Override
    public void verifyUnreservedPurchaseAsync(@NonNull UnreservedVerificationParams params, @NonNull VerifyResponseListener listener) {
        this.client.verifyUnreservedPurchaseAsync(params, listener);
    }

    @NonNull
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws MobillException {
        return this.client.queryConsumablePurchases(params);
    }

    @Override
    public void queryConsumablePurchasesAsync(@NonNull QueryConsumablePurchasesParams params, @NonNull PurchasesResponseListener listener) {
        this.client.queryConsumablePurchasesAsync(params, listener);
    }

    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws MobillException {
        return this.client.queryActivatedPurchases(params);
    }

    @Override
    public void queryActivatedPurchasesAsync(@NonNull QueryActivatedPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        this.client.queryActivatedPurchasesAsync(params, listener);
    }

    /**
     * Consumption and status changes return nothing here; success means no MobillException came
     * back from the wrapped client.
     */
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        this.client.consumePurchase(params);
    }

    @Override
    public void consumePurchaseAsync(@NonNull ConsumptionParams params, @NonNull ConsumeResponseListener listener) {
        this.client.consumePurchaseAsync(params, listener);
    }

    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        this.client.changePurchaseStatus(params);
    }

    @Override
    public void changePurchaseStatusAsync(@NonNull ChangeStatusParams params, @NonNull ChangeStatusFinishedListener listener) {
        this.client.changePurchaseStatusAsync(params, listener);
    }

    @NonNull
    @Override
    public List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws MobillException {
        return this.client.querySubscriptionsStatus(params);
    }

    @Override
    public void querySubscriptionsStatusAsync(@NonNull QuerySubscriptionsStatusParams params, @NonNull SubscriptionsStatusResponseListener listener) {
        this.client.querySubscriptionsStatusAsync(params, listener);
    }

    @Override
    public void logPurchaseEvent(@NonNull PurchaseEventParams params) throws MobillException {
        this.client.logPurchaseEvent(params);
    }

    /**
     * SDK 외부결제 구매 정보를 조회한다.
     *
     * @param params 구매 내역 조회 파라미터
     * @return SDK 외부결제 구매 정보
     * @throws MobillException 구매 정보 조회 중 에러가 발생한 경우
     */
    @Override
    public ExtPayMobillPurchase queryExternalPurchase(@NonNull QueryExternalPurchaseParams params) throws MobillException {
        try {
            // Built from this wrapper's getUrl, which forwards to the wrapped client, so both
            // request-building methods use the same base URL.
            QueryExternalPurchaseRequest request = new QueryExternalPurchaseRequest(getUrl(), getAppKey(), params);
            MobillLog.d(LOG_TAG, "Request to query external purchase: " + request.toJsonString(2));
            QueryExternalPurchaseResponse response = request(request, QueryExternalPurchaseResponse.class);
            MobillLog.d(LOG_TAG, "Response to query external purchase: " + response.toJsonString(2));
            // Failure handling mirrors reservePurchase: the server code and message, plus a trace
            // cause only when one is present.
            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            // Any JSONException raised while logging or reading the response is caught below as a
            // developer error.
            return response.getPurchase();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    /**
     * The configuration getters read from the wrapped client, so the values sent by both
     * request-building methods match what the wrapped client reports.
     */
    @NonNull
    @Override
    public String getAppKey() {
        return this.client.getAppKey();
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return this.client.getStoreCode();
    }

    @NonNull
    @Override
    public String getPackageName() {
        return this.client.getPackageName();
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return this.client.getServiceZone();
    }

    /**
     * The acceleration flag is stored on the wrapped client, which also supplies getUrl, so
     * toggling it here affects the same client used by the request-building methods.
     */
    @Override
    public void setEnabledAccelerationDomain(boolean useAcceleration) {
        this.client.setEnabledAccelerationDomain(useAcceleration);
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return this.client.isEnabledAccelerationDomain();
    }

    @NonNull
    @Override
    public URL getUrl() throws MalformedURLException {
        return this.client.getUrl();
    }

    /**
     * Generic send used by both request-building methods; the wrapped client performs the call and
     * returns the result as the requested MobillResponse type.
     */
    @Override
    public <T extends MobillResponse> T request(@NonNull HttpRequest request, @NonNull Class<T> classOfT) throws MobillException {
        return this.client.request(request, classOfT);
    }
}
