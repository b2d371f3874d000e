package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 구독 만료, 갱신 정보
 */
public class SubscriptionRecord {
    /**
     * originalMarketPurchaseId
     */
    public static final String KEY_ORIGINAL_MARKET_PURCHASE_ID = "originalMarketPurchaseId";
    /**
     * linkedMarketPurchaseId
     */
    public static final String KEY_LINKED_MARKET_PURCHASE_ID = "linkedMarketPurchaseId";
    /**
     * expiryTimeMillis
     */
    public static final String KEY_EXPIRY_TIME_MILLIS = "expiryTimeMillis";
    /**
     * renewalTimeMillis
     */
    public static final String KEY_RENEWAL_TIME_MILLIS = "renewalTimeMillis";

    @NonNull
    private final JSONObject jsonObject;

    /**
     * The JSONObject is stored as given, and each getter reads it again on every call.
     */
    SubscriptionRecord(@NonNull JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * 원 구독의 결제 정보 Id
     *
     * @return originalMarketPurchaseId
     */
    @Nullable
    public String getOriginalMarketPurchaseId() {
        return JsonUtil.getOptionalString(jsonObject, KEY_ORIGINAL_MARKET_PURCHASE_ID);
    }

    /**
     * 연동된 결제 정보 Id
     *
     * @return linkedMarketPurchaseId
     */
    @Nullable
    public String getLinkedMarketPurchaseId() {
        return JsonUtil.getOptionalString(jsonObject, KEY_LINKED_MARKET_PURCHASE_ID);
    }

    /**
     * 만료 시간
     *
     * @return 만료 시간
     */
    public long getExpiryTimeMillis() {
        // This returns a primitive long, so a missing key cannot come back as null. The value is
        // whatever JsonUtil.getOptionalLong gives for an absent key, and getRenewalTimeMillis
        // behaves the same way.
        return JsonUtil.getOptionalLong(jsonObject, KEY_EXPIRY_TIME_MILLIS);
    }

    /**
     * 갱신 시간
     *
     * @return 갱신 시간
     */
    public long getRenewalTimeMillis() {
        return JsonUtil.getOptionalLong(jsonObject, KEY_RENEWAL_TIME_MILLIS);
    }
}
