/*
 * Creates and parses purchase payloads. Creation methods turn a missing hash algorithm into an
 * IapException. Parsing methods read a purchase's developer payload as a reserved, non-reserved or
 * legacy payload. When the payload is absent or unreadable they return null rather than throwing,
 * so callers must handle null.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.legacy.LegacyAccount;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Purchase payload factory
 */
/* default */ class PurchasePayloadFactory {
    @NonNull
    /* default */ static ReservedPurchasePayload createReservedPurchasePayload(
            @NonNull String appKey, @NonNull String productType, @NonNull String paymentSeq, @NonNull String userId)
            throws IapException {
        try {
            return new ReservedPurchasePayload(appKey, productType, paymentSeq, userId);
        } catch (NoSuchAlgorithmException e) {
            // The payload constructor throws NoSuchAlgorithmException when its hash algorithm is
            // unavailable; it is wrapped so callers handle only IapException.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    /**
     * Invalid Base64 or JSON yields null instead of an exception.
     */
    @Nullable
    private static ReservedPurchasePayload parseReservedPurchasePayload(@NonNull String base64) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is why it is
            // caught alongside JSONException.
            return new ReservedPurchasePayload(base64);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    /* default */ static ReservedPurchasePayload reservedPurchasePayloadFrom(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // A purchase without a developer payload gives null before any decoding is tried.
        if (payload == null) {
            return null;
        }

        return parseReservedPurchasePayload(payload);
    }

    @NonNull
    /* default */ static NonReservedPurchasePayload createNonReservedPurchasePayload(
            @NonNull String productType, @NonNull String price, @NonNull String userId) throws IapException {
        try {
            return new NonReservedPurchasePayload(productType, price, userId);
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    /* default */ static NonReservedPurchasePayload createNonReservedPurchasePayloadFromDetails(
            @NonNull IapProductDetails productDetails, @NonNull String userId) throws IapException {
        // The price is passed on as its String.valueOf form, which the payload then stores as hex.
        return createNonReservedPurchasePayload(productDetails.getProductType(),
                String.valueOf(productDetails.getPrice()), userId);
    }

    @NonNull
    /* default */ static NonReservedPurchasePayload createNonReservedPurchasePayloadFromProduct(
            @NonNull IapProduct product, @NonNull ProductDetail productDetails, @NonNull String userId)
            throws IapException {
        // The product and store detail are first merged into IapProductDetails, so both creation
        // paths build the payload the same way.
        IapProductDetails iapProductDetails = OneStoreManager.toProductDetails(product, productDetails);
        return createNonReservedPurchasePayloadFromDetails(iapProductDetails, userId);
    }

    @Nullable
    /* default */ static NonReservedPurchasePayload parseNonReservedPurchasePayload(@NonNull String base64) {
        try {
            // A payload that is not Base64 JSON, or lacks the required keys, returns null here.
            return new NonReservedPurchasePayload(base64);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    /* default */ static NonReservedPurchasePayload nonReservedPurchasePayloadFrom(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (payload == null) {
            return null;
        }

        return parseNonReservedPurchasePayload(payload);
    }

    @Nullable
    /* default */ static LegacyAccount legacyPurchasePayloadFrom(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // Like the other parsers, a missing payload gives null.
        if (payload == null) {
            return null;
        }

        try {
            // The payload string is passed to LegacyAccount as is, without the Base64 decoding the
            // other parsers apply; only JSONException is caught here.
            return new LegacyAccount(purchase.getDeveloperPayload());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
