/*
 * Immutable parameters for a subscription receipt query, created only through Builder. The builder
 * collects a user ID and two flags, and build checks the user ID before the private constructor
 * stores all three. QuerySubscriptionsRequest reads the flags to decide which keys go into its
 * body.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

public class QuerySubscriptionsParams {

    @NonNull
    private final String userId;

    /**
     * When true, QuerySubscriptionsRequest leaves the marketIds filter out of its body.
     */
    private final boolean includeAllStores;

    /**
     * When true, QuerySubscriptionsRequest adds isIncludeInactive to its body.
     */
    private final boolean includeAllStatus;

    private QuerySubscriptionsParams(@NonNull String userId, boolean includeAllStores, boolean includeAllStatus) {
        this.userId = userId;
        this.includeAllStores = includeAllStores;
        this.includeAllStatus = includeAllStatus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public boolean isIncludeAllStores() {
        return includeAllStores;
    }

    public boolean isIncludeAllStatus() {
        return includeAllStatus;
    }

    public static class Builder {
        @Nullable
        private String userId;

        /**
         * Both flags stay false unless their setters are called.
         */
        private boolean includeAllStores;

        private boolean includeAllStatus;

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setIncludeAllStores(boolean includeAllStores) {
            this.includeAllStores = includeAllStores;
            return this;
        }

        @NonNull
        public Builder setIncludeAllStatus(boolean includeAllStatus) {
            this.includeAllStatus = includeAllStatus;
            return this;
        }

        @NonNull
        public QuerySubscriptionsParams build() {
            // build relies on Validate.notNullOrEmpty to reject a missing or empty user ID. The
            // builder keeps its values, so calling build twice gives two objects with equal
            // fields.
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");
            return new QuerySubscriptionsParams(userId, includeAllStores, includeAllStatus);
        }
    }
}
