/*
 * Pairs a parsed MyCard purchase receipt with the transaction that produced it. It is the value
 * the client passes to MyCardIapServiceImpl.onPurchasesUpdated(). Both parts are required by
 * Builder.build() and cannot change afterwards.
 */
package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyCardUpdatedPurchase {
    @NonNull
    private final MyCardPurchaseResult purchase;
    @NonNull
    private final MyCardTransaction transaction;

    private MyCardUpdatedPurchase(@NonNull MyCardPurchaseResult purchase,
                                  @NonNull MyCardTransaction transaction) {
        this.purchase = purchase;
        this.transaction = transaction;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public MyCardPurchaseResult getPurchase() {
        return purchase;
    }

    @NonNull
    public MyCardTransaction getTransaction() {
        return transaction;
    }

    /**
     * Both members are added as objects, not as their toJson() output, under the keys
     * "Transaction" and "Receipt". How they appear in the text therefore depends on how the JSON
     * library renders values that are not JSON types.
     */
    @NonNull
    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("Transaction", transaction)
                .putOpt("Receipt", purchase);
    }

    @Nullable
    String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "MyCardUpdatedPurchase: " + toPrettyJsonString();
    }

    /**
     * Unlike the other builders, this one has no private constructor, so it can also be created
     * with new outside newBuilder().
     */
    public static class Builder {
        @Nullable
        private MyCardPurchaseResult purchase;
        @Nullable
        private MyCardTransaction transaction;

        public Builder setPurchase(@NonNull MyCardPurchaseResult purchase) {
            this.purchase = purchase;

            return this;
        }

        public Builder setTransaction(@NonNull MyCardTransaction transaction) {
            this.transaction = transaction;

            return this;
        }

        @NonNull
        public MyCardUpdatedPurchase build() {
            // Only null is checked here, since these members are objects; the "or empty" wording
            // in the messages has no separate check.
            Validate.notNull(purchase, "Purchase cannot be null or empty.");
            Validate.notNull(transaction, "Transaction cannot be null or empty.");

            return new MyCardUpdatedPurchase(purchase, transaction);
        }
    }

}
