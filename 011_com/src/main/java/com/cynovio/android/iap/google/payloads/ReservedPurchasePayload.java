package com.cynovio.android.iap.google.payloads;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The developer payload for reserved purchase which is used in purchase flow.</p>
 *
 * <p>A reserved purchase always has its payment sequence number.</p>
 *
 */
public class ReservedPurchasePayload extends PurchasePayload {

    // JSON names
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";

    private final @NonNull String appKey;
    private final @NonNull String paymentSeq;

    /**
     * The payload must be Base64 text of a JSON object. Invalid Base64 throws
     * IllegalArgumentException, which the parser catches.
     */
    ReservedPurchasePayload(@NonNull String payload)
            throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    /**
     * All four keys are required: productType and userId through super, then appKey and
     * paymentSeq. Any missing key throws JSONException.
     */
    private ReservedPurchasePayload(@NonNull JSONObject json)
            throws JSONException {
        super(json);
        this.appKey = json.getString(KEY_APP_KEY);
        this.paymentSeq = json.getString(KEY_PAYMENT_SEQ);
    }

    public @NonNull String getAppKey() {
        return appKey;
    }

    /**
     * <p>Return the payment sequence number of the purchase.</p>
     *
     * @return The payment sequence number of the purchase
     */
    public @NonNull String getPaymentSeq() {
        return paymentSeq;
    }

    @Override
    protected @NonNull JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(KEY_APP_KEY, appKey)
                .putOpt(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @Override
    public @NonNull String toString() {
        return "ReservedPurchasePayload: " + toPrettyJsonString();
    }
}
