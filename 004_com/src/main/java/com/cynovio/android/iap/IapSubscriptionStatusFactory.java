/*
 * Turns a MobillSubscriptionStatus into an IapSubscriptionStatus. The Context overload only
 * resolves the package name and hands off to the String overload. That overload checks the
 * required fields in a fixed order, builds a management page URL for the "GG" store code only, and
 * derives the numeric status code from the raw status string through toStatusCode. The raw string
 * is also kept as the status description.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

public class IapSubscriptionStatusFactory {

    /**
     * These are the raw status strings that toStatusCode matches exactly and case-sensitively.
     * PENDING has no case there, so a pending status falls to the default and becomes UNKNOWN.
     */
    @VisibleForTesting
    public interface SubscriptionStatusNames {
        String PURCHASED = "PURCHASED";
        String REPURCHASED = "REPURCHASED";
        String RESTARTED = "RESTARTED";
        String PENDING = "PENDING";
        String RENEWED = "RENEWED";
        String RECOVERED = "RECOVERED";
        String PAUSE_SCHEDULED = "PAUSE_SCHEDULED";
        String PAUSED = "PAUSED";
        String REVOKED = "REVOKED";
        String CANCELED_SUBSCRIPTION = "CANCELED_SUBSCRIPTION";
        String ON_HOLD = "ON_HOLD";
        String IN_GRACE = "IN_GRACE";
        String EXPIRED = "EXPIRED";
    }

    /**
     * Callers holding only a Context use this overload; the package name is used later to form the
     * Google Play management page URL.
     */
    @NonNull
    public static IapSubscriptionStatus newSubscriptionStatus(@NonNull Context context, @NonNull MobillSubscriptionStatus mobillSubscriptionStatus) throws IapException {
        return newSubscriptionStatus(context.getPackageName(), mobillSubscriptionStatus);
    }

    @NonNull
    public static IapSubscriptionStatus newSubscriptionStatus(@NonNull String packageName, @NonNull MobillSubscriptionStatus mobillSubscriptionStatus) throws IapException {
        // All values are read once up front so that the checks below and the builder chain see the
        // same strings.
        String storeCode = mobillSubscriptionStatus.getStoreCode();
        String paymentId = mobillSubscriptionStatus.getPaymentId();
        String paymentSequence = mobillSubscriptionStatus.getPaymentSequence();
        String productId = mobillSubscriptionStatus.getProductId();
        String productSeq = mobillSubscriptionStatus.getProductSeq();
        String productType = mobillSubscriptionStatus.getProductType();
        String userId = mobillSubscriptionStatus.getUserId();
        String priceCurrencyCode = mobillSubscriptionStatus.getPriceCurrencyCode();
        String accessToken = mobillSubscriptionStatus.getAccessToken();
        String subscriptionStatus = mobillSubscriptionStatus.getSubscriptionStatus();

        // The checks run in this order and the first failure wins. For example, a status with both
        // an empty store code and a null user id throws NULL_STORE_CODE. Each check throws a
        // shared exception constant rather than a new instance.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        }
        if (TextUtil.isEmpty(paymentSequence)) {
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
        // The currency code and access token are checked only for null here. An empty string
        // passes this step and is left to the builder's own validation.
        if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }
        if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // The management page URL is only provided for the Google Play Store.
        String url = null;
        // The comparison ignores case, so "gg" also produces a URL. For every other store the URL
        // stays null, and openSubscriptionManagementPage on the result then throws an
        // IapException.
        if ("GG".equalsIgnoreCase(storeCode)) {
            url = SubscriptionUrls.getSubscriptionUrl(packageName, storeCode, productId);
        }

        // A JSONException raised while the chain reads values from the Mobill object is rethrown
        // as the IapException from newJsonParsingError. This keeps the method's only checked
        // exception type IapException.
        try {
            return IapSubscriptionStatus.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(mobillSubscriptionStatus.getOriginalPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSeq)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(mobillSubscriptionStatus.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(mobillSubscriptionStatus.getPurchaseType())
                    .setPurchaseTime(mobillSubscriptionStatus.getPurchaseTime())
                    .setExpiryTime(mobillSubscriptionStatus.getExpiryTime())
                    .setDeveloperPayload(mobillSubscriptionStatus.getDeveloperPayload())
                    .setStatusCode(toStatusCode(subscriptionStatus))
                    .setStatusDescription(subscriptionStatus)
                    .setSubscriptionManagementPageUrl(url)
                    .setExtras(mobillSubscriptionStatus.getExtras())
                    .build();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Maps a raw status string to a StatusCode. The null check must come first, because switching
     * on a null String throws NullPointerException. Matching is exact, so "renewed" in lower case
     * yields UNKNOWN.
     */
    @IapSubscriptionStatus.StatusCode
    private static int toStatusCode(@Nullable String status) {
        if (status == null) {
            return IapSubscriptionStatus.StatusCode.UNKNOWN;
        }
        switch (status) {
            // Auto renewable subscription is active.
            case SubscriptionStatusNames.PURCHASED:
            // PURCHASED, REPURCHASED, RESTARTED, RENEWED, RECOVERED and PAUSE_SCHEDULED all
            // collapse to ACTIVE (0). A caller therefore cannot tell a scheduled pause from a
            // plain renewal by the code alone, only by the description.
            case SubscriptionStatusNames.REPURCHASED:
            case SubscriptionStatusNames.RESTARTED:
            case SubscriptionStatusNames.RENEWED:
            case SubscriptionStatusNames.RECOVERED:
            case SubscriptionStatusNames.PAUSE_SCHEDULED:
                return IapSubscriptionStatus.StatusCode.ACTIVE;
            // Auto renewable subscription is in a grace period.
            case SubscriptionStatusNames.IN_GRACE:
                return IapSubscriptionStatus.StatusCode.IN_GRACE_PERIOD;
            // Auto renewable subscription is in a paused state.
            case SubscriptionStatusNames.PAUSED:
                return IapSubscriptionStatus.StatusCode.PAUSED;
            // Subscription was revoked and refunded.
            case SubscriptionStatusNames.REVOKED:
                return IapSubscriptionStatus.StatusCode.REVOKED;
            // Auto renewable subscription was canceled by a user or by the store.
            // But the subscription has not expired yet.
            case SubscriptionStatusNames.CANCELED_SUBSCRIPTION:
                return IapSubscriptionStatus.StatusCode.CANCELED;
            // Auto renewable subscription is on hold because payment has failed for some reason, for example - the recurring payment is declined.
            case SubscriptionStatusNames.ON_HOLD:
                return IapSubscriptionStatus.StatusCode.ON_HOLD;
            // Auto renewable subscription has expired.
            case SubscriptionStatusNames.EXPIRED:
                return IapSubscriptionStatus.StatusCode.EXPIRED;
            // Any unlisted string, including PENDING, maps to UNKNOWN (9999). The original text is
            // still kept as the description.
            default:
                return IapSubscriptionStatus.StatusCode.UNKNOWN;
        }
    }
}
