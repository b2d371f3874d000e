/*
 * Wraps Amazon IAP SDK responses in one common shape: a request ID plus a BillingResult built from
 * the SDK request status. The base class holds those two fields. Each nested subclass stores the
 * payload fields of one SDK response type (purchase updates, purchase, user data or product data),
 * taken from that response when it is constructed. Constructors are package-private, so only this
 * package creates instances. BillingResponses.createResponse also builds bare base instances with
 * a fresh RequestId for results made locally rather than by the SDK.
 */
package com.cynovio.android.iap.amazon.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base response model.
 */
public class BillingResponse {
    /**
     * Links this result to the SDK request it answers; locally built responses get a new RequestId
     * that belongs to no SDK call.
     */
    @NonNull
    protected final RequestId requestId;
    /**
     * BillingResponses.isSuccess treats this result as a success only when its code is 0.
     */
    @NonNull
    protected final BillingResult status;

    /**
     * Package-private, so code outside this package cannot build a response with an arbitrary
     * status.
     */
    BillingResponse(@NonNull RequestId requestId, @NonNull BillingResult status) {
        this.requestId = requestId;
        this.status = status;
    }

    @NonNull
    public RequestId getRequestId() {
        return requestId;
    }

    @NonNull public BillingResult getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        // Subclasses override this and print the protected base fields directly, so renaming a
        // base field means editing every toString.
        return "BillingResponse{" +
                "requestId=" + requestId +
                ", status=" + status +
                '}';
    }

    /**
     * A response model related with purchase updates.
     */
    public static final class PurchaseUpdatesBillingResponse extends BillingResponse {
        @Nullable
        private final UserData userData;
        @Nullable
        private final List<Receipt> receipts;

        /**
         * The SDK request status goes to the BillingResult constructor, which sets the code that
         * isSuccess and isFailure later test.
         */
        PurchaseUpdatesBillingResponse(@NonNull PurchaseUpdatesResponse response) {
            super(response.getRequestId(), new BillingResult(response.getRequestStatus()));

            this.userData = response.getUserData();
            // Keeps the list reference returned by the SDK as it is, including null.
            this.receipts = response.getReceipts();
        }

        /**
         * Gets user data.
         *
         * @return User data.
         */
        @Nullable
        public UserData getUserData() {
            return userData;
        }

        /**
         * Gets receipt list.
         *
         * @return Receipt list.
         */
        @Nullable
        public List<Receipt> getReceipts() {
            // Returns the stored reference, not a copy.
            return receipts;
        }

        @NonNull
        @Override
        public String toString() {
            return "PurchaseUpdatesBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mUserData=" + userData +
                    ", mReceipts=" + receipts +
                    '}';
        }
    }

    /**
     * A response model related with purchase.
     */
    public static final class PurchaseBillingResponse extends BillingResponse {
        @Nullable
        private final UserData userData;
        @Nullable
        private final Receipt receipt;

        PurchaseBillingResponse(@NonNull PurchaseResponse response) {
            // Same status conversion as the other subclasses, so every response type is judged by
            // one code check.
            super(response.getRequestId(), new BillingResult(response.getRequestStatus()));

            this.userData = response.getUserData();
            // The receipt is kept as returned, so callers must handle null.
            this.receipt = response.getReceipt();
        }

        /**
         * Gets user data.
         *
         * @return User data.
         */
        @Nullable
        public UserData getUserData() {
            return userData;
        }

        /**
         * Gets receipt information related with purchase.
         *
         * @return Receipt information.
         */
        @Nullable
        public Receipt getReceipt() {
            return receipt;
        }

        @NonNull
        @Override
        public String toString() {
            return "PurchaseBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mUserData=" + userData +
                    ", mReceipt=" + receipt +
                    '}';
        }
    }

    /**
     * A response model related with user data.
     */
    public static final class UserDataBillingResponse extends BillingResponse {
        @Nullable
        private final UserData userData;

        UserDataBillingResponse(@NonNull UserDataResponse response) {
            // Only user data is carried beyond the shared request ID and status.
            super(response.getRequestId(), new BillingResult(response.getRequestStatus()));

            this.userData = response.getUserData();
        }

        /**
         * Gets user data.
         *
         * @return User data.
         */
        @Nullable
        public UserData getUserData() {
            return userData;
        }

        @NonNull
        @Override
        public String toString() {
            return "UserDataBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mUserData=" + userData +
                    '}';
        }
    }

    /**
     * A response model related with product data.
     */
    public static final class ProductDataBillingResponse extends BillingResponse {
        @Nullable
        private final Map<String, Product> productData;
        @Nullable
        private final Set<String> unavailableSkus;

        ProductDataBillingResponse(@NonNull ProductDataResponse response) {
            super(response.getRequestId(), new BillingResult(response.getRequestStatus()));

            // Product data is keyed by String, as the SDK map supplies it.
            this.productData = response.getProductData();
            this.unavailableSkus = response.getUnavailableSkus();
        }

        /**
         * Gets product data.
         *
         * @return Product data.
         */
        @Nullable
        public Map<String, Product> getProductData() {
            return productData;
        }

        /**
         * Gets unavailable SKU list.
         *
         * @return Unavailable SKU list.
         */
        @Nullable
        public List<String> getUnavailableSkus() {
            // Passes null through instead of returning an empty list, so callers can tell a
            // missing set from an empty one.
            if (unavailableSkus == null) {
                return null;
            }

            // Builds a fresh list from the set on each call, in the set's iteration order. Editing
            // the returned list never changes the held set.
            return new ArrayList<>(unavailableSkus);
        }

        @NonNull
        @Override
        public String toString() {
            return "ProductDataBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mProductData=" + productData +
                    ", mUnavailableSkus=" + unavailableSkus +
                    '}';
        }
    }
}
