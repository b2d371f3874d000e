package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Parameters of the query of a user's activated purchases, in the current store or in every store.
 */
public final class QueryActivatedPurchasesParams {
    @NonNull
    private final String userId;
    private final boolean queryAllStores;
    @Nullable
    private final Map<String, String> headers;

    private QueryActivatedPurchasesParams(@NonNull String userId, boolean queryAllStores,
            @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.queryAllStores = queryAllStores;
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

    public boolean isQueryAllStores() {
        return queryAllStores;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String userId;
        private boolean queryAllStores;
        private Map<String, String> headers;

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public QueryActivatedPurchasesParams build() {
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            return new QueryActivatedPurchasesParams(userId, queryAllStores, headers);
        }
    }
}
