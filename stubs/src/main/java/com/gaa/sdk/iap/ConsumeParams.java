package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) parameters of a purchase's consumption. */
public class ConsumeParams {
    private PurchaseData purchaseData;

    public static Builder newBuilder() {
        return new Builder();
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseData(PurchaseData purchaseData) {
            params.purchaseData = purchaseData;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
