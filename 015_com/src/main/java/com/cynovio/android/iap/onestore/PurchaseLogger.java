/*
 * Builds audit log entries for purchase actions. Each package-level overload fixes the log level,
 * DEBUG for those without a result argument and ERROR for those with one. Each then forwards to
 * one private method. That method gathers the app key, service zone and store code, plus any user,
 * error, purchase and extra fields, into a map. It hands the map to the shared AuditLogger for the
 * manager's context.
 */
package com.cynovio.android.iap.onestore;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 원스토어 인앱 결제 로그 생성 헬퍼
 */
/* default */ class PurchaseLogger {
    private static final String LOG_TAG = "cynovio-iap";

    /* default */ static void log(@NonNull OneStoreManager iapServiceHelper, @NonNull String action, @NonNull String message, @Nullable String userId) {
        log(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    /* default */ static void log(@NonNull OneStoreManager iapServiceHelper, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable Map<String, Object> extras) {
        log(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, null, extras);
    }

    /* default */ static void log(@NonNull OneStoreManager iapServiceHelper, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable OneStorePurchase response) {
        log(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, response, null);
    }

    /* default */ static void log(@NonNull OneStoreManager iapServiceHelper, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable IapProduct productDetails) {
        // Product fields are added only when a product is given; otherwise the extras argument
        // stays null and nothing is added.
        Map<String, Object> detailFields = null;
        if (productDetails != null) {
            detailFields = new HashMap<>();
            detailFields.put("productSeq", productDetails.getProductSequence());
            detailFields.put("productID", productDetails.getProductId());
            detailFields.put("productType", productDetails.getProductType());
            detailFields.put("productActivated", productDetails.isActivated());
        }

        log(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, null, detailFields);
    }

    /* default */ static void log(@NonNull OneStoreManager iapServiceHelper, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable OneStorePurchase purchase) {
        log(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, purchase, null);
    }

    /* default */ static void log(@NonNull OneStoreManager iapServiceHelper, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result) {
        log(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, null, null);
    }

    private static void log(
            @NonNull OneStoreManager iapServiceHelper,
            @NonNull LogLevel logLevel,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable IapResult result,
            @Nullable OneStorePurchase purchase,
            @Nullable Map<String, Object> extras) {
        // A fresh map is built on every call, so the fields of one entry never leak into the next.
        Map<String, Object> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("appKey", iapServiceHelper.getAppKey());
        fields.put("serviceZone", iapServiceHelper.getServiceZone().name());
        fields.put("storeCode", iapServiceHelper.getStoreCode());

        if (userId != null) {
            fields.put("userID", userId);
        }

        // The cause comes only from the result; with no result, no detail error fields can be
        // added.
        Throwable cause = null;
        if (result != null) {
            fields.put("errorCode", result.getCode());
            fields.put("errorMessage", result.getMessage());
            cause = result.getCause();
        }

        // Only MobillException and OneStoreException causes add detail code, message and a source
        // tag, each taken from the exception's own result object; any other cause is not recorded.
        if (cause != null) {
            if (cause instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) cause).getResult();
                fields.put("detailErrorCode", mobillResult.getCode());
                fields.put("detailErrorMessage", mobillResult.getMessage());
                fields.put("source", "MOBILL");
            }

            if (cause instanceof OneStoreException) {
                OneStoreResult purchaseResult = ((OneStoreException) cause).getResult();
                fields.put("detailErrorCode", purchaseResult.getCode());
                fields.put("detailErrorMessage", purchaseResult.getMessage());
                fields.put("source", "ONESTORE");
            }
        }

        if (purchase != null) {
            fields.put("paymentID", purchase.getPaymentId());
            fields.put("productID", purchase.getProductId());
            fields.put("txtReceipt", purchase.getTxtReceipt());

            // Decode developer payload
            String developerPayload;
            // The developer payload is expected as Base64 of a JSON object. Bad Base64 makes
            // Base64.decode throw IllegalArgumentException, and bad JSON throws JSONException.
            // Both only print a stack trace, so the payment ID, product ID and receipt above are
            // still logged.
            try {
                developerPayload = purchase.getDeveloperPayload();
                if (!TextUtils.isEmpty(developerPayload)) {
                    String json = new String(Base64.decode(developerPayload, Base64.NO_WRAP));
                    // toString(2) stores the decoded payload pretty-printed with two-space
                    // indentation.
                    fields.put("developerPayload", new JSONObject(json).toString(2));
                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Extra fields
        if (extras != null) {
            // Extras are merged last, so an extras key with the same name as a field set above,
            // such as "action", replaces that field.
            fields.putAll(extras);
        }

        AuditLogger.getInstance(iapServiceHelper.getContext()).log(LOG_TAG, logLevel, message, fields);
    }
}
