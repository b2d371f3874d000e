package com.cynovio.android.iap.huawei.billing;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * Contains information of the purchase order signed with signature.
 */
@SuppressWarnings("WeakerAccess")
public class SignedPurchase extends InAppPurchaseData {

    @NonNull
    private final String purchaseData;

    @NonNull
    private final String signatureData;

    /**
     * The superclass parses purchaseData as JSON. If that throws, no instance is created. The raw
     * strings are kept exactly as given, apart from the parsed fields.
     */
    SignedPurchase(@NonNull String purchaseData, @NonNull String signatureData) throws JSONException {
        super(purchaseData);
        this.purchaseData = purchaseData;
        this.signatureData = signatureData;
    }

    /**
     * Returns the purchase data in JSON format.
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * Returns the signature of the purchase data.
     */
    @NonNull
    public String getSignatureData() {
        return signatureData;
    }

    /**
     * Prints both raw strings in full.
     */
    @NonNull
    @Override
    public String toString() {
        return "Purchase{" +
                "mPurchaseData='" + purchaseData + '\'' +
                ", mSignatureData='" + signatureData + '\'' +
                '}';
    }
}
