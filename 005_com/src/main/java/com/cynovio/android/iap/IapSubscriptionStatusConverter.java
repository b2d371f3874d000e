/*
 * Builds an IapSubscriptionStatus from a MobillPurchase's market fields, its PurchasePayload and
 * its optional SubscriptionRecord. Eleven fields are read and ten of them must be non-empty,
 * checked in order, with the first empty one deciding the exception. The market purchase status is
 * kept as the description and mapped by getStatusCode to a number. A management page URL is built
 * from the package name, store code and product id.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.PurchasePayload;
import com.cynovio.android.iap.mobill.SubscriptionRecord;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Convert MobillPurchase into IapSubscriptionStatus.
 */
class IapSubscriptionStatusConverter {

    // Includes in extras
    private static final String GAMEBASE_PAYLOAD_KEY = "gamebasePayload";

    // Includes in extras
    private static final String IAP_PAYLOAD_KEY = "iapPayload";

    /**
     * Unlike IapPurchaseConverter, currency and access token must be non-empty here, not just
     * non-null; the market purchase id is read but never checked.
     */
    @NonNull
    static IapSubscriptionStatus toSubscriptionStatus(@NonNull MobillPurchase mobillPurchase)
            throws IapException {
        String packageName = mobillPurchase.getMarketAppId();
        String storeCode = mobillPurchase.getMarketId();
        String paymentId = mobillPurchase.getMarketPurchaseId();
        String paymentSeq = mobillPurchase.getPurchaseNo();
        String productId = mobillPurchase.getMarketProductId();
        String productSeq = mobillPurchase.getProductNo();
        String productType = mobillPurchase.getProductType();
        String userId = mobillPurchase.getUserId();
        String currency = mobillPurchase.getCurrency();
        String accessToken = mobillPurchase.getPurchaseToken();
        String purchaseState = mobillPurchase.getMarketPurchaseStatus();

        // Order matters for the reported error: a purchase missing both the store code and the
        // purchase status raises NULL_STORE_CODE, because the store code is checked earlier.
        if (TextUtil.isEmpty(packageName)) {
            throw IapExceptions.NULL_PACKAGE_NAME;
        }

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

        if (TextUtil.isEmpty(currency)) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }

        if (TextUtil.isEmpty(accessToken)) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // This check also guarantees that getStatusCode receives a non-null string; a switch on a
        // null String would throw NullPointerException.
        if (TextUtil.isEmpty(purchaseState)) {
            throw IapExceptions.NULL_PURCHASE_STATUS;
        }

        String developerPayload = null;
        String gamebasePayload = null;
        String iapPayload = null;
        // All three payloads come from the optional PurchasePayload, and with no payload they stay
        // null. The developer payload is read under the literal key "developerPayload" and set on
        // its own field, not put into extras.
        PurchasePayload payload = mobillPurchase.getPayload();
        if (payload != null) {
            developerPayload = payload.getPayload("developerPayload");
            iapPayload = payload.getPayload(IAP_PAYLOAD_KEY);
            gamebasePayload = payload.getPayload(GAMEBASE_PAYLOAD_KEY);
        }

        String originalPaymentId = null;
        long expiryTime = 0;

        // Without a subscription record, the original payment id stays null and the expiry time
        // stays 0; otherwise both are taken from the record.
        SubscriptionRecord subscriptionRecord = mobillPurchase.getSubscription();
        if (subscriptionRecord != null) {
            originalPaymentId = subscriptionRecord.getOriginalMarketPurchaseId();
            expiryTime = subscriptionRecord.getExpiryTimeMillis();
        }

        // The URL depends only on the package name, store code and product id, all of which were
        // checked non-empty above.
        String subscriptionManagementPageUrl =
                SubscriptionManagementPage.getUrl(packageName, storeCode, productId);

        Map<String, String> extras = null;
        // Only payloads that are present are copied, and extras stays null when neither is
        // present, so a payload holding only iapPayload "x" gives {iapPayload: "x"}.
        if (iapPayload != null || gamebasePayload != null) {
            extras = new HashMap<>();

            if (iapPayload != null) {
                extras.put(IAP_PAYLOAD_KEY, iapPayload);
            }

            if (gamebasePayload != null) {
                extras.put(GAMEBASE_PAYLOAD_KEY, gamebasePayload);
            }
        }

        // The purchase type comes from the normalized environment, the purchase time from the
        // market purchase time in milliseconds, and the price is converted to float.
        IapSubscriptionStatus subscription = IapSubscriptionStatus.newBuilder()
                .setStoreCode(storeCode)
                .setPaymentId(paymentId)
                .setOriginalPaymentId(originalPaymentId)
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
                .setStatusCode(getStatusCode(purchaseState))
                .setStatusDescription(purchaseState)
                .setSubscriptionManagementPageUrl(subscriptionManagementPageUrl)
                .setExtras(extras)
                .build();

        return subscription;
    }

    // Maps the market purchase status to a subscription status code; unknown statuses map to 9999.
    private static int getStatusCode(@NonNull String marketPurchaseStatus) {
        // A String switch matches exactly, case included, so "paused" falls to the default 9999
        // even though "PAUSED" gives 10, and only upper-case "EXPIRED" gives 13. PAUSE_SCHEDULED
        // returns the same 0 as PURCHASED.
        switch (marketPurchaseStatus) {

            case "PURCHASED":
            case "RENEWED":
            case "RECOVERED":
            case "REPURCHASED":
            case "RESTARTED":
            case "PAUSE_SCHEDULED":
                return 0;

            case "PAUSED":
                return 10;

            case "ON_HOLD":
                return 5;

            case "IN_GRACE":
                return 6;

            case "CANCELED_SUBSCRIPTION":
                return 3;

            case "EXPIRED":
                return 13;

            case "REVOKED":
                return 12;

            default:
                return 9999;
        }
    }

}
