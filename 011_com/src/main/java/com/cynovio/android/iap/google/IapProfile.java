package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile made of the product type and the payment sequence.
 * <p>
 * The profile is written as a JSON object and encoded as a base64 string, which can be used as an obfuscated
 * profile id.
 */
public class IapProfile {
    private static final String TYPE_KEY = "type";
    private static final String SEQ_KEY = "seq";

    /**
     * These indices, not the type names, are what gets stored under "type". Earlier encoded
     * profiles only decode while each value stays the same, and productTypeName and
     * productTypeIndex must stay exact inverses.
     */
    private static final int CONSUMABLE_INDEX = 0;
    private static final int NON_CONSUMABLE_INDEX = 1;
    private static final int AUTO_RENEWABLE_INDEX = 2;
    private static final int NON_RENEWABLE_INDEX = 3;
    private static final int CONSUMABLE_AUTO_RENEWABLE_INDEX = 4;

    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String encodedProfile;

    /**
     * Creates a profile from a base64 encoded JSON string.
     *
     * @param base64String the base64 encoded string
     * @throws JSONException if invalid profile string
     */
    private IapProfile(@NonNull String base64String) throws JSONException {
        // Decoding expects base64 without line breaks, matching how encodedProfile is written. The
        // decoded bytes become a string in the platform default charset.
        this(new JSONObject(new String(Base64.decode(base64String, Base64.NO_WRAP))));
    }

    /**
     * Creates a profile from its JSON object.
     *
     * @param jsonObject the profile json object
     * @throws JSONException if invalid profile json object
     */
    private IapProfile(@NonNull JSONObject jsonObject) throws JSONException {
        // A missing "type" or "seq" key raises JSONException. An index outside 0 to 4 raises
        // IllegalArgumentException from productTypeName.
        this(productTypeName(jsonObject.getInt(TYPE_KEY)), jsonObject.getString(SEQ_KEY));
    }

    private IapProfile(@NonNull String productType, @NonNull String paymentSeq) throws JSONException {
        this.productType = productType;
        this.paymentSeq = paymentSeq;
        // The encoded form is rebuilt from the fields instead of keeping the input string, so
        // matchesEncoded compares against this re-encoding. For example, CONSUMABLE with seq "42"
        // is written as {"type":0,"seq":"42"} before base64.
        this.encodedProfile = new String(Base64.encode(toJsonObject().toString().getBytes(), Base64.NO_WRAP));
    }

    @NonNull
    private JSONObject toJsonObject() throws JSONException {
        // An unknown product type throws IllegalArgumentException here, which is how build()
        // rejects unknown types.
        return new JSONObject()
                .putOpt(TYPE_KEY, productTypeIndex(productType))
                .putOpt(SEQ_KEY, paymentSeq);
    }

    /**
     * Maps a stored index back to its type name, the inverse of productTypeIndex.
     */
    private static String productTypeName(int index) {
        switch (index) {
            case CONSUMABLE_INDEX:
                return "CONSUMABLE";

            case NON_CONSUMABLE_INDEX:
                return "NON_CONSUMABLE";

            case AUTO_RENEWABLE_INDEX:
                return "AUTO_RENEWABLE";

            case NON_RENEWABLE_INDEX:
                return "NON_RENEWABLE";

            case CONSUMABLE_AUTO_RENEWABLE_INDEX:
                return "CONSUMABLE_AUTO_RENEWABLE";

            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    private static int productTypeIndex(@NonNull String productType) {
        switch (productType) {
            case "CONSUMABLE":
                return CONSUMABLE_INDEX;

            case "NON_CONSUMABLE":
                return NON_CONSUMABLE_INDEX;

            case "AUTO_RENEWABLE":
                return AUTO_RENEWABLE_INDEX;

            case "NON_RENEWABLE":
                return NON_RENEWABLE_INDEX;

            case "CONSUMABLE_AUTO_RENEWABLE":
                return CONSUMABLE_AUTO_RENEWABLE_INDEX;

            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    /**
     * Create a {@code IapProfile} instance from a base64 string.
     *
     * @param obfuscatedProfileId the encoded profile string
     * @return the {@code IapProfile} instance
     * @throws JSONException if invalid profile string
     */
    public static IapProfile fromBase64(@NonNull String obfuscatedProfileId) throws JSONException {
        return new IapProfile(obfuscatedProfileId);
    }

    /**
     * Get {@code builder} instance of {@link IapProfile}.
     *
     * @return the {@code IapProfileBuilder} instance
     */
    public static IapProfileBuilder builder() {
        return new IapProfileBuilder();
    }

    /**
     * Get the product type.
     *
     * @return the product type
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Get the payment sequence.
     *
     * @return the payment sequence
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Get the encoded profile.
     *
     * @return the encoded profile
     */
    @NonNull
    public String getEncodedProfile() {
        return encodedProfile;
    }

    /**
     * Check whether match the encoded profile string.
     *
     * @param obfuscatedProfileId the obfuscated profile id
     * @return whether an account id is matched
     */
    public boolean matchesEncoded(@Nullable String obfuscatedProfileId) {
        // Exact, case-sensitive string comparison; a null id never matches.
        return encodedProfile.equals(obfuscatedProfileId);
    }

    /**
     * Get the json format string of this profile.
     *
     * @return the profile string
     */
    @Nullable
    public String toJsonString() {
        try {
            // Indented by two spaces for display only; this is not the form that gets encoded.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return the string representation of the object
     */
    @NonNull
    @Override
    public String toString() {
        return "IapProfile: " + toJsonString();
    }

    /**
     * {@code IapProfile} builder.
     * <p>
     * You can create new instances of {@link IapProfile} and modify their properties based on a set of builder
     * methods.
     *
     * @see #setPaymentSeq(String)
     * @see #setProductType(String)
     * @see #build()
     */
    public static class IapProfileBuilder {
        @Nullable
        private String productType;
        @Nullable
        private String paymentSeq;

        /**
         * Sets the product type and returns this builder.
         *
         * @param productType the product type
         * @return this builder
         */
        public IapProfileBuilder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets the payment sequence and returns this builder.
         *
         * @param paymentSeq the payment sequence
         * @return this builder
         */
        public IapProfileBuilder setPaymentSeq(@Nullable String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Constructs a new {@link IapProfile} instance with the values you've specified.
         * @return the {@code IapProfile} instance
         * @throws IllegalArgumentException if the product type is unknown
         * @throws JSONException if the profile cannot be written as JSON
         */
        public IapProfile build() throws JSONException {
            // Only null and empty values are rejected here; an unknown product type fails later
            // inside the constructor.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");

            return new IapProfile(productType, paymentSeq);
        }
    }
}
