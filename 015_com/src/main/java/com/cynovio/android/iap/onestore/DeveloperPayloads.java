/*
 * Static factories for the payload formats a purchase can carry. Reserved payloads are built from
 * an app key and payment sequence, and non-reserved payloads from a product type, price and user
 * ID. The other methods read a parsed payload back from a purchase's developer payload string.
 * Each ...FromPurchase reader returns null both when the purchase has no payload and when the
 * string does not parse as that format, so a caller can try formats one after another. Creation
 * failures reach callers as IapException rather than the checked hashing exception.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.legacy.LegacyAccount;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

class DeveloperPayloads {

    @NonNull
    static ReservedPurchasePayload create(
            @NonNull String appKey, @NonNull String productType,
            @NonNull String paymentSeq, @NonNull String userId) throws IapException {
        try {
            return new ReservedPurchasePayload(appKey, productType, paymentSeq, userId);
        } catch (NoSuchAlgorithmException e) {
            // ReservedPurchasePayload's constructor declares NoSuchAlgorithmException; it is
            // wrapped as IapException so callers of create handle a single exception type.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    /**
     * Invalid Base64 or JSON maps to null so the caller can try another payload format.
     */
    @Nullable
    private static ReservedPurchasePayload parseReservedPayload(@NonNull String payload) {
        try {
            return new ReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    static ReservedPurchasePayload reservedFromPurchase(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return payload == null ? null : parseReservedPayload(payload);
    }

    @NonNull
    static NonReservedPurchasePayload createNonReserved(
            @NonNull String productType, @NonNull String price, @NonNull String userId) {
        return new NonReservedPurchasePayload(productType, price, userId);
    }

    @NonNull
    static NonReservedPurchasePayload createNonReservedFromDetails(
            @NonNull IapProductDetails productDetails, @NonNull String userId) {
        String productType = productDetails.getProductType();
        // The numeric price is turned into text with String.valueOf before it reaches the
        // non-reserved payload.
        String price = String.valueOf(productDetails.getPrice());
        return createNonReserved(productType, price, userId);
    }

    @NonNull
    static NonReservedPurchasePayload createNonReservedFromProduct(
            @NonNull IapProduct product,
            @NonNull OneStoreProductDetails productDetails,
            @NonNull String userId) throws IapException {
        // Product and store details are first merged into IapProductDetails, which may throw
        // IapException, so type and price come through the same path as
        // createNonReservedFromDetails.
        IapProductDetails details = IapServiceHelper.toProductDetails(product, productDetails);
        return createNonReservedFromDetails(details, userId);
    }

    @Nullable
    static DeveloperPayload developerPayloadFromPurchase(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return payload == null ? null : parseDeveloperPayload(payload);
    }

    @Nullable
    private static DeveloperPayload parseDeveloperPayload(@NonNull String payload) {
        try {
            return new DeveloperPayload(payload);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    static LegacyDeveloperPayload legacyFromPurchase(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return payload == null ? null : parseLegacyPayload(payload);
    }

    @Nullable
    private static LegacyDeveloperPayload parseLegacyPayload(@NonNull String payload) {
        try {
            return new LegacyDeveloperPayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    static LegacyAccount legacyPurchaseFromPurchase(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        try {
            // A null payload gives null before any parsing, and a JSONException from LegacyAccount
            // also gives null.
            return payload == null ? null : new LegacyAccount(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
