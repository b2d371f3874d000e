package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedTransaction extends Transaction {
    /**
     * Source of every value not stored in this object, so changes to these getters follow the
     * profile.
     */
    @NonNull
    private final IapProfile profile;
    @NonNull
    private final String obfuscatedAccountId;

    /**
     * Private, so the builder's checks run before any instance exists.
     */
    private ReservedTransaction(@NonNull IapProfile profile,
                                @NonNull String productId,
                                @NonNull String obfuscatedAccountId) {
        super(productId);
        this.profile = profile;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @NonNull
    static ReservedTransactionBuilder builder(@NonNull IapProfile profile) {
        return new ReservedTransactionBuilder(profile);
    }

    @NonNull
    public IapProfile getProfile() {
        return profile;
    }

    @Override
    @NonNull
    public String getProductType() {
        return profile.getProductType();
    }

    /**
     * Returns the profile's payment seq; UpdatePurchasesTask passes this value to its canceled and
     * failure logs.
     */
    public String getUserId() {
        return profile.getPaymentSeq();
    }

    @NonNull
    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * Read from the profile each time rather than stored here.
     */
    @NonNull
    public String getObfuscatedProfileId() {
        return profile.getEncodedProfile();
    }

    /**
     * Indicates whether the obfuscated profile ID of the purchase is matched with this.
     *
     * @param obfuscatedProfileId The obfuscated profile ID of the purchase.
     * @return {@code true} if {@code obfuscatedProfileId} matches the
     *         obfuscated profile ID of this purchase; {@code false} otherwise.
     */
    public boolean matchesObfuscatedProfileId(@Nullable String obfuscatedProfileId) {
        // The comparison rule belongs to IapProfile.matchesEncoded.
        return profile.matchesEncoded(obfuscatedProfileId);
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt leaves out "paymentSeq" when the value is null, so such a JSON has only the base
        // keys.
        return super.toJson().putOpt("paymentSeq", profile.getPaymentSeq());
    }

    @Override
    @NonNull
    public String toString() {
        return "IapReservedTransaction: " + toPrettyJsonString();
    }

    public static class ReservedTransactionBuilder {
        @NonNull
        private final IapProfile profile;

        @Nullable
        private String productId;
        @Nullable
        private String obfuscatedAccountId;

        private ReservedTransactionBuilder(@NonNull IapProfile profile) {
            this.profile = profile;
        }

        public ReservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public ReservedTransactionBuilder setObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Validates before constructing; build() can be called more than once, and each call
         * returns a new instance sharing the same profile.
         */
        public ReservedTransaction build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(obfuscatedAccountId, "Obfuscated account ID cannot be null or empty.");
            return new ReservedTransaction(profile, productId, obfuscatedAccountId);
        }
    }
}
