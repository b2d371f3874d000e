package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Parameters of the query of a user's subscriptions, with or without the expired ones.
 */
public final class QuerySubscriptionsStatusParams {
    @NonNull
    private final String userId;
    private final boolean includeExpiredSubscriptions;
    @Nullable
    private final Map<String, String> headers;

    private QuerySubscriptionsStatusParams(@NonNull String userId, boolean includeExpiredSubscriptions,
                                           @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
        this.headers = headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String userId;
        private boolean includeExpiredSubscriptions;
        private Map<String, String> headers;

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            this.includeExpiredSubscriptions = includeExpiredSubscriptions;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public QuerySubscriptionsStatusParams build() {
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            return new QuerySubscriptionsStatusParams(userId, includeExpiredSubscriptions, headers);
        }
    }
}
