package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.PurchasePayload;
import com.cynovio.android.iap.mobill.SubscriptionRecord;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Convert MobillPurchase into IapPurchase.
 */
class IapPurchaseConverter {

    // Includes in extras
    private static final String GAMEBASE_PAYLOAD_KEY = "gamebasePayload";

    // Includes in extras
    private static final String IAP_PAYLOAD_KEY = "iapPayload";

    /**
     * Store code, payment sequence, product id, product sequence, product type and user id must be
     * non-empty. Currency and access token are only null-checked, so empty strings pass here,
     * unlike in the subscription converter. The market purchase id is not checked and may be null.
     */
    @NonNull
    static IapPurchase toPurchase(@NonNull MobillPurchase mobillPurchase) throws IapException {
        String storeCode = mobillPurchase.getMarketId();
        String paymentId = mobillPurchase.getMarketPurchaseId();
        String paymentSeq = mobillPurchase.getPurchaseNo();
        String productId = mobillPurchase.getMarketProductId();
        String productSeq = mobillPurchase.getProductNo();
        String productType = mobillPurchase.getProductType();
        String userId = mobillPurchase.getUserId();
        String currency = mobillPurchase.getCurrency();
        String accessToken = mobillPurchase.getPurchaseToken();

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

        // Purchases without a subscription record keep null linked and original ids and an expiry
        // time of 0.
        String originalPaymentId = null;
        String linkedPaymentId = null;
        long expiryTime = 0;

        SubscriptionRecord subscriptionRecord = mobillPurchase.getSubscription();
        if (subscriptionRecord != null) {
            originalPaymentId = subscriptionRecord.getOriginalMarketPurchaseId();
            linkedPaymentId = subscriptionRecord.getLinkedMarketPurchaseId();
            expiryTime = subscriptionRecord.getExpiryTimeMillis();
        }

        String developerPayload = null;
        String gamebasePayload = null;
        String iapPayload = null;
        PurchasePayload payload = mobillPurchase.getPayload();
        if (payload != null) {
            developerPayload = payload.getPayload("developerPayload");
            iapPayload = payload.getPayload(IAP_PAYLOAD_KEY);
            gamebasePayload = payload.getPayload(GAMEBASE_PAYLOAD_KEY);
        }

        // Extras stay null, not an empty map, when neither payload is present. The developer
        // payload is a separate field and never goes into extras.
        Map<String, String> extras = null;
        if (iapPayload != null || gamebasePayload != null) {
            extras = new HashMap<>();

            if (iapPayload != null) {
                extras.put(IAP_PAYLOAD_KEY, iapPayload);
            }

            if (gamebasePayload != null) {
                extras.put(GAMEBASE_PAYLOAD_KEY, gamebasePayload);
            }
        }

        // The price is narrowed to float, so large integer prices lose precision. For example,
        // 16,777,217 becomes 16,777,216.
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
                .setPurchaseType(mobillPurchase.getNormalizedEnvironment())
                .setPurchaseTime(mobillPurchase.getMarketPurchaseTimeMillis())
                .setExpiryTime(expiryTime)
                .setDeveloperPayload(developerPayload)
                .setExtras(extras)
                .build();

        return iapPurchase;
    }

}
