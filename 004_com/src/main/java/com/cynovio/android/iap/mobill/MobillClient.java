/*
 * Declares the client for the payment server: reserving purchases, querying product details,
 * verifying reserved and unreserved purchases, querying consumable and active purchases,
 * consuming, changing subscription status, querying subscription status and logging purchase
 * events. Every operation except logPurchaseEvent comes in two forms. One is a blocking call
 * marked for a worker thread that returns data or throws MobillException. The other is an Async
 * twin that hands a MobillResult and a nullable payload to a listener. Instances come from the
 * nested Builder, which returns a MobillClientImpl.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public interface MobillClient {
	@NonNull
	String getAppKey();

	@NonNull
	String getStoreCode();

	@NonNull
	String getPackageName();

	@NonNull
	ServiceZone getServiceZone();

	void setEnabledAccelerationDomain(boolean enable);

	boolean isEnabledAccelerationDomain();

	/**
	 * Declared to throw MalformedURLException, so callers must handle an address that cannot be
	 * formed.
	 */
	@NonNull
	URL getUrl() throws MalformedURLException;

	<T extends MobillResponse> T request(@NonNull HttpRequest request, @NonNull Class<T> respClass)
			throws MobillException;

	/**
	 * Blocking: it returns the reservation or throws MobillException, so it must not be called on
	 * the main thread.
	 */
	@WorkerThread
	@NonNull
	MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException;

	/**
	 * Non-blocking form of reservePurchase; the outcome reaches the listener as a MobillResult,
	 * and the reservation may be null.
	 */
	void reservePurchaseAsync(@NonNull ReservationParams params,
			@NonNull MobillClient.ReserveFinishedListener listener);

	@WorkerThread
	@NonNull
	List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params) throws MobillException;

	void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
			@NonNull MobillClient.ProductDetailsResponseListener listener);

	@WorkerThread
	@NonNull
	MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException;

	void verifyReservedPurchaseAsync(@NonNull ReservedVerificationParams params,
			@NonNull final MobillClient.VerifyResponseListener listener);

	@WorkerThread
	@NonNull
	MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws MobillException;

	void verifyUnreservedPurchaseAsync(@NonNull UnreservedVerificationParams params,
			@NonNull MobillClient.VerifyResponseListener listener);

	@WorkerThread
	@NonNull
	List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
			throws MobillException;

	void queryConsumablePurchasesAsync(@NonNull QueryConsumablePurchasesParams params,
			@NonNull MobillClient.PurchasesResponseListener listener);

	@WorkerThread
	@NonNull
	List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params)
			throws MobillException;

	void queryActivatedPurchasesAsync(@NonNull QueryActivatedPurchasesParams params,
			@NonNull MobillClient.PurchasesResponseListener listener);

	@WorkerThread
	void consumePurchase(@NonNull ConsumptionParams params) throws MobillException;

	void consumePurchaseAsync(@NonNull ConsumptionParams params, @NonNull MobillClient.ConsumeResponseListener listener);

	@WorkerThread
	void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException;

	void changePurchaseStatusAsync(@NonNull ChangeStatusParams params,
			@NonNull MobillClient.ChangeStatusFinishedListener listener);

	@WorkerThread
	@NonNull
	List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params)
			throws MobillException;

	void querySubscriptionsStatusAsync(@NonNull QuerySubscriptionsStatusParams params,
			@NonNull MobillClient.SubscriptionsStatusResponseListener listener);

	/**
	 * Unlike the other operations it has no Async twin, so callers must run it on their own worker
	 * thread.
	 */
	@WorkerThread
	void logPurchaseEvent(@NonNull PurchaseEventParams params) throws MobillException;

	/**
	 * In every listener the result is non-null while the payload is nullable, so callers should
	 * check the result before using the payload.
	 */
	interface ReserveFinishedListener {
		void onReserveFinished(@NonNull MobillResult result, @Nullable MobillReservation reservation);
	}

	interface ProductDetailsResponseListener {
		void onProductDetailsResponse(@NonNull MobillResult result, @Nullable List<MobillProductDetails> detailsList);
	}

	interface VerifyResponseListener {
		void onVerifyResponse(@NonNull MobillResult result, @Nullable MobillPurchase purchase);
	}

	interface PurchasesResponseListener {
		void onPurchasesResponse(@NonNull MobillResult result, @Nullable List<MobillPurchase> purchases);
	}

	interface ConsumeResponseListener {
		void onConsumeResponse(@NonNull MobillResult result);
	}

	interface ChangeStatusFinishedListener {
		void onChangeStatusFinished(@NonNull MobillResult result);
	}

	interface SubscriptionsStatusResponseListener {
		void onSubscriptionsStatusResponse(@NonNull MobillResult result,
				@Nullable List<MobillSubscriptionStatus> subscriptionsStatus);
	}

	/**
	 * The setters only store values and return the same Builder for chaining; only build runs any
	 * checks.
	 */
	class Builder {
		private String appKey;
		private String storeCode;
		private String packageName;
		private ServiceZone serviceZone;

		/**
		 * The service zone starts as REAL, so it is the one field that may be left unset.
		 */
		public Builder() {
			serviceZone = ServiceZone.REAL;
		}

		public MobillClient.Builder setAppKey(@NonNull String appKey) {
			this.appKey = appKey;
			return this;
		}

		public MobillClient.Builder setStoreCode(@NonNull String storeCode) {
			this.storeCode = storeCode;
			return this;
		}

		public MobillClient.Builder setPackageName(@NonNull String packageName) {
			this.packageName = packageName;
			return this;
		}

		public MobillClient.Builder setServiceZone(@NonNull ServiceZone serviceZone) {
			this.serviceZone = serviceZone;
			return this;
		}

		/**
		 * Checks the app key, store code and package name for null or empty, and the service zone
		 * for null, in that order, before constructing a MobillClientImpl.
		 */
		public MobillClient build() {
			Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
			Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
			Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
			Validate.notNull(serviceZone, "Service zone cannot be null.");

			return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
		}
	}
}
