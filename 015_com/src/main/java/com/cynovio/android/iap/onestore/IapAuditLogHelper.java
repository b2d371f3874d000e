/*
 * Builds structured audit log entries for in-app purchase flows and sends them at DEBUG or ERROR
 * level. Each public method is a thin wrapper that picks the level and which optional parts to
 * include, then calls writeLog. writeLog builds a field map from the service helper's app key,
 * service zone and store code. It then adds the user ID, the result and its cause, the purchase
 * and any extra fields. Passing null for an optional argument leaves its fields out.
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

class IapAuditLogHelper {

    private static final String LOG_TAG = "cynovio-iap";

    static void logDebug(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull String action, @NonNull String message, @Nullable String userId) {
        writeLog(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    static void logDebugWithFields(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable Map<String, Object> userFields) {
        writeLog(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, null, userFields);
    }

    static void logDebugWithPurchase(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable OneStorePurchase oneStorePurchase) {
        writeLog(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, oneStorePurchase, null);
    }

    static void logErrorWithProduct(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable IapProduct product) {
        // Product fields travel as the extra-fields map, so writeLog merges them last and they can
        // replace same-named keys set earlier.
        Map<String, Object> fields = null;
        if (product != null) {
            fields = new HashMap<>();
            fields.put("productSeq", product.getProductSequence());
            fields.put("productID", product.getProductId());
            fields.put("productType", product.getProductType());
            fields.put("productActivated", product.isActivated());
        }

        writeLog(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, null, fields);
    }

    static void logErrorWithPurchase(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable OneStorePurchase oneStorePurchase) {
        writeLog(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, oneStorePurchase, null);
    }

    static void logError(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result) {
        writeLog(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, null, null);
    }

    private static void writeLog(
            @NonNull IapServiceHelper iapServiceHelper,
            @NonNull LogLevel level,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable IapResult result,
            @Nullable OneStorePurchase oneStorePurchase,
            @Nullable Map<String, Object> userFields) {
        // A fresh map is built for every call; keys put later overwrite earlier ones with the same
        // name.
        Map<String, Object> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("appKey", iapServiceHelper.getAppKey());
        // getServiceZone() must not return null here, because name() is called on it without a
        // check.
        fields.put("serviceZone", iapServiceHelper.getServiceZone().name());
        fields.put("storeCode", iapServiceHelper.getStoreCode());

        if (userId != null) {
            fields.put("userID", userId);
        }

        Throwable throwable = null;
        if (result != null) {
            fields.put("errorCode", result.getCode());
            fields.put("errorMessage", result.getMessage());
            // Only a given result's cause is examined; it is the sole source of the detail error
            // fields.
            throwable = result.getCause();
        }
        // Add the underlying store or billing server error details, if any.
        if (throwable != null) {
            // The two type checks are independent rather than else-if; if a cause matched both
            // types, the OneStore values would overwrite the Mobill ones because they are put
            // second.
            if (throwable instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) throwable).getResult();
                fields.put("detailErrorCode", mobillResult.getCode());
                fields.put("detailErrorMessage", mobillResult.getMessage());
                fields.put("source", "MOBILL");
            }
            if (throwable instanceof OneStoreException) {
                OneStoreResult oneStoreResult = ((OneStoreException) throwable).getResult();
                fields.put("detailErrorCode", oneStoreResult.getCode());
                fields.put("detailErrorMessage", oneStoreResult.getMessage());
                fields.put("source", "ONESTORE");
            }
        }

        if (oneStorePurchase != null) {
            fields.put("paymentID", oneStorePurchase.getPaymentId());
            fields.put("productID", oneStorePurchase.getProductId());
            // The receipt is logged exactly as the purchase returns it, without decoding.
            fields.put("txtReceipt", oneStorePurchase.getTxtReceipt());

            // The payload is decoded only so it reads as JSON in the log. A payload that is not
            // Base64 makes Base64.decode throw IllegalArgumentException, which is caught here too.
            try {
                String developerPayload = oneStorePurchase.getDeveloperPayload();
                if (!TextUtils.isEmpty(developerPayload)) {
                    String decodedDeveloperPayload = new String(Base64.decode(developerPayload, Base64.NO_WRAP));
                    JSONObject developerPayloadObject = new JSONObject(decodedDeveloperPayload);
                    // toString(2) pretty-prints with two-space indentation; a null or empty
                    // payload adds no developerPayload field.
                    fields.put("developerPayload", developerPayloadObject.toString(2));
                }
            } catch (JSONException | IllegalArgumentException e) {
                // A bad payload only drops the developerPayload field; the rest of the entry is
                // still logged.
                e.printStackTrace();
            }
        }

        if (userFields != null) {
            // Caller fields go in last, so a user field named, for example, "action" or
            // "productID" replaces the value set above.
            fields.putAll(userFields);
        }

        // Sent through the shared AuditLogger for the helper's context under the "cynovio-iap"
        // tag.
        AuditLogger.getInstance(iapServiceHelper.getContext()).log(LOG_TAG, level, message, fields);
    }
}
