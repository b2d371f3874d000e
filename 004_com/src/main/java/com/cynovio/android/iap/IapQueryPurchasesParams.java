package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * Options of the purchase queries: whether purchases made in every store are asked for, or those
 * of the current store only (the default).
 */
public class IapQueryPurchasesParams {

    private final boolean queryAllStores;

    private IapQueryPurchasesParams(boolean queryAllStores) {
        this.queryAllStores = queryAllStores;
    }

    public boolean isQueryAllStores() {
        return queryAllStores;
    }

    public static class Builder {
        private boolean queryAllStores;

        public Builder setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        @NonNull
        public IapQueryPurchasesParams build() {
            return new IapQueryPurchasesParams(queryAllStores);
        }
    }
}
