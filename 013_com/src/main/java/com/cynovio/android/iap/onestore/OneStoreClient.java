/*
 * Declares the store client contract on top of IapClient, adding a store code lookup, reservation
 * and an external purchase query; the last two are annotated for a worker thread. ClientBuilder
 * collects the app key, service zone and update listener, and creates a OneStoreIapClient once all
 * three are set. Purchase updates reach the listener as UpdatedPurchase values. These are
 * immutable holders of a user ID, an access token and a result URL, can be created only through
 * their own Builder, and serialize to JSON.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.QueryExternalPurchaseParams;
import com.cynovio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface OneStoreClient extends IapClient {

    /**
     * Gets the store code.
     *
     * @return The store code
     */
    String getClientStoreCode();

    @WorkerThread
    void reserve(@NonNull Activity activity, @NonNull IapReservation reservation);

    @WorkerThread
    IapPurchaseResult queryExternalPurchase(@NonNull QueryExternalPurchaseParams params) throws IapException;

    /**
     * Package-private builder, so only code in this package can create a client. Setters overwrite
     * earlier values and return this for chaining; the context is kept as given and build does not
     * check it.
     */
    final class ClientBuilder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @Nullable
        private PurchasesUpdatedListener purchasesUpdatedListener;

        ClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        ClientBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        ClientBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        ClientBuilder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * The checks run in the order app key, service zone, listener, each through Validate,
         * before the concrete OneStoreIapClient is constructed. build may be called again to
         * create another client from the same values.
         */
        OneStoreClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null or empty.");

            return new OneStoreIapClient(context, appKey, serviceZone, purchasesUpdatedListener);
        }
    }

    /**
     * Interface to receive notification of updated purchases.
     */
    interface PurchasesUpdatedListener {

        /**
         * Called when purchases are updated.
         *
         * @param result {@link IapResult}.
         * @param purchases a list of updated {@link UpdatedPurchase}. Can be null.
         */
        void onPurchasesUpdated(@NonNull IapResult result, @Nullable List<UpdatedPurchase> purchases);
    }

    /**
     * An updated purchase delivered to {@link PurchasesUpdatedListener}.
     *
     * @see OneStoreClient.PurchasesUpdatedListener
     */
    final class UpdatedPurchase {
        @NonNull
        private final String userId;
        @NonNull
        private final String accessToken;
        @NonNull
        private final String purchaseResultUrl;

        /**
         * The constructor is private, so instances come only from Builder.build, which passes each
         * value through Validate.notNullOrEmpty first.
         */
        private UpdatedPurchase(@NonNull String userId, @NonNull String accessToken, @NonNull String purchaseResultUrl) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.purchaseResultUrl = purchaseResultUrl;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @NonNull
        public String getUserId() {
            return userId;
        }

        @NonNull
        public String getAccessToken() {
            return accessToken;
        }

        @NonNull
        public String getPurchaseResultUrl() {
            return purchaseResultUrl;
        }

        /**
         * The keys are the m-prefixed names mUserId, mAccessToken and mPurchaseResultURL, with URL
         * in upper case; putOpt would omit a field that is null.
         */
        @NonNull
        JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("mUserId", userId);
            jsonObject.putOpt("mAccessToken", accessToken);
            jsonObject.putOpt("mPurchaseResultURL", purchaseResultUrl);
            return jsonObject;
        }

        /**
         * Any JSONException is printed and turned into a null return, so callers must handle null.
         */
        @Nullable
        String toJsonString() {
            try {
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                // The argument 2 indents nested values by two spaces per level.
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            // When serialization fails, this yields the text "UpdatedPurchase: null".
            return "UpdatedPurchase: " + toPrettyJsonString();
        }

        /**
         * Mutable and reusable: every setter overwrites its field, and each build call checks the
         * current values and returns a new UpdatedPurchase.
         */
        public static class Builder {
            @Nullable
            private String userId;
            @Nullable
            private String accessToken;
            @Nullable
            private String purchaseResultUrl;

            public Builder setUserId(@NonNull String userId) {
                this.userId = userId;
                return this;
            }

            public Builder setAccessToken(@NonNull String accessToken) {
                this.accessToken = accessToken;
                return this;
            }

            public Builder setPurchaseResultUrl(@NonNull String purchaseResultUrl) {
                this.purchaseResultUrl = purchaseResultUrl;
                return this;
            }

            public UpdatedPurchase build() {
                // The three checks run in the order user ID, access token, result URL, all before
                // any instance is created.
                Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
                Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
                Validate.notNullOrEmpty(purchaseResultUrl, "Purchase result URL cannot be null or empty.");

                return new UpdatedPurchase(userId, accessToken, purchaseResultUrl);
            }
        }
    }
}
