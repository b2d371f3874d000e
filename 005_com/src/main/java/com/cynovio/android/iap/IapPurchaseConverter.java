/*
 * Turns a MobillPurchase from the server into an IapPurchase, rejecting it with a specific
 * IapException when a required field is missing. Of the purchase's extras map, only the iapPayload
 * and gamebasePayload entries are carried over, and the developer payload comes from its own
 * getter. AbstractIapClient calls it for verified purchases and for queried consumable and
 * activated purchases.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Convert MobillPurchase into IapPurchase.
 */
public class IapPurchaseConverter {

    // Includes in extras
    private static final String GAMEBASE_PAYLOAD_KEY = "gamebasePayload";

    // Includes in extras
    private static final String IAP_PAYLOAD_KEY = "iapPayload";

    /**
     * Store code, payment sequence, product id, product sequence, product type and user id must be
     * non-empty. Currency and access token are only null-checked, so empty strings pass here,
     * unlike in the subscription factory. The payment id is not checked and may be null.
     */
    @NonNull
    public static IapPurchase toPurchase(@NonNull MobillPurchase mobillPurchase) throws IapException {
        // Everything is read before any check, and the checks run in the order below, so the first
        // failing field decides the exception: a purchase with both an empty store code and an
        // empty user id raises NULL_STORE_CODE.
        String storeCode = mobillPurchase.getStoreCode();
        String paymentId = mobillPurchase.getPaymentId();
        String paymentSeq = mobillPurchase.getPaymentSequence();
        String productId = mobillPurchase.getProductId();
        String productSeq = mobillPurchase.getProductSeq();
        String productType = mobillPurchase.getProductType();
        String userId = mobillPurchase.getUserId();
        String currency = mobillPurchase.getPriceCurrencyCode();
        String accessToken = mobillPurchase.getAccessToken();

        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        }

        if (TextUtil.isEmpty(paymentSeq)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }

        if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }

        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        }

        if (currency == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }

        if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // Purchases other than subscriptions have null linked and original ids and an expiry
        // time of 0.
        String originalPaymentId = mobillPurchase.getOriginalPaymentId();
        String linkedPaymentId = mobillPurchase.getLinkedPaymentId();
        long expiryTime = mobillPurchase.getExpiryTime();

        String developerPayload = mobillPurchase.getDeveloperPayload();
        String gamebasePayload = null;
        String iapPayload = null;
        Map<String, String> payload;
        // getExtras can throw JSONException while parsing. newJsonParsingError wraps it, so
        // callers only ever see IapException. A null map is accepted and leaves both payloads
        // null.
        try {
            payload = mobillPurchase.getExtras();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
        if (payload != null) {
            iapPayload = payload.get(IAP_PAYLOAD_KEY);
            gamebasePayload = payload.get(GAMEBASE_PAYLOAD_KEY);
        }

        Map<String, String> extras = null;
        // Only the two known keys are copied, and extras stays null rather than empty when neither
        // is present: extras of {iapPayload: "a", other: "b"} give {iapPayload: "a"}, while
        // {other: "b"} alone gives null.
        if (iapPayload != null || gamebasePayload != null) {
            extras = new HashMap<>();

            if (iapPayload != null) {
                extras.put(IAP_PAYLOAD_KEY, iapPayload);
            }

            if (gamebasePayload != null) {
                extras.put(GAMEBASE_PAYLOAD_KEY, gamebasePayload);
            }
        }

        // The cast converts the price to float before it is stored. Payment id, purchase type,
        // purchase time and developer payload are passed through without checks.
        IapPurchase iapPurchase = IapPurchase.newBuilder()
                .setStoreCode(storeCode)
                .setPaymentId(paymentId)
                .setOriginalPaymentId(originalPaymentId)
                .setLinkedPaymentId(linkedPaymentId)
                .setPaymentSequence(paymentSeq)
                .setProductId(productId)
                .setProductSeq(productSeq)
                .setProductType(productType)
                .setUserId(userId)
                .setPrice((float) mobillPurchase.getPrice())
                .setPriceCurrencyCode(currency)
                .setAccessToken(accessToken)
                .setPurchaseType(mobillPurchase.getPurchaseType())
                .setPurchaseTime(mobillPurchase.getPurchaseTime())
                .setExpiryTime(expiryTime)
                .setDeveloperPayload(developerPayload)
                .setExtras(extras)
                .build();

        return iapPurchase;
    }

}
