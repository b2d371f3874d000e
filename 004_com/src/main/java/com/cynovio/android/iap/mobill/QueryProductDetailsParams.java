package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Parameters of the product list query: all products, or only those in use.
 */
public final class QueryProductDetailsParams {
    private final boolean activated;
    @Nullable
    private final Map<String, String> headers;

    private QueryProductDetailsParams(boolean activated, @Nullable Map<String, String> headers) {
        this.activated = activated;
        this.headers = headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isActivated() {
        return activated;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private boolean activated;
        @Nullable
        private Map<String, String> headers;

        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(activated, headers);
        }
    }
}
