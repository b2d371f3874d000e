package com.cynovio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * 결제 요청 파라미터 (상품 ID와 개발자 페이로드)
 *
 */
public class PaymentParams {
    @NonNull
    private final String itemId;
    @Nullable
    private final String passThroughParam;

    private PaymentParams(@NonNull String itemId, @Nullable String passThroughParam) {
        this.itemId = itemId;
        this.passThroughParam = passThroughParam;
    }

    @NonNull
    public String getItemId() {
        return itemId;
    }

    @Nullable
    public String getPassThroughParam() {
        return passThroughParam;
    }

    public static class Builder {
        private String itemId;
        private String passThroughParam;

        public Builder setItemId(@NonNull String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setPassThroughParam(@Nullable String passThroughParam) {
            this.passThroughParam = passThroughParam;
            return this;
        }

        public PaymentParams build() {
            Validate.notNullOrEmpty(itemId, "Item ID cannot be null or empty.");
            return new PaymentParams(itemId, passThroughParam);
        }
    }
}
