/*
 * Builds one flat key-value map per audit entry and passes it to the core
 * com.cynovio.android.audit.AuditLogger under the "cynovio-iap" tag. Every public logDebug or
 * logError call funnels into the private log method, which merges params info, exception info,
 * user info, action, task and client info in that order. Because later puts overwrite earlier
 * ones, keys shared between sources resolve to the value added last. Lists of purchases and
 * products are serialized into JSON array strings, and nested objects such as purchases and
 * reservations are added as pretty JSON text.
 */
package com.cynovio.android.iap.mycard.audit;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.mycard.IapReservation;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.MyCardPurchaseResult;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default audit logger class.
 */
public final class DefaultAuditLogger extends AuditLogger {

    /**
     * log tag
     */
    private static final String logTag = "cynovio-iap";

    /**
     * Logger instance
     */
    @NonNull
    private final com.cynovio.android.audit.AuditLogger logger;

    /**
     * iap client
     */
    @NonNull
    private final MyCardIapClient iapClient;

    /**
     * Creates {@link DefaultAuditLogger} instance.
     *
     * @param iapClient iap client
     */
    DefaultAuditLogger(@NonNull MyCardIapClient iapClient) {
        // Resolves the AuditLogger from the client's context. The two-argument constructor
        // accepts a given logger instead.
        this(com.cynovio.android.audit.AuditLogger.getInstance(iapClient.getContext()), iapClient);
    }

    /**
     * Creates {@link DefaultAuditLogger} instance.
     *
     * @param logger    Logger instance
     * @param iapClient iap client
     */
    DefaultAuditLogger(@NonNull com.cynovio.android.audit.AuditLogger logger, @NonNull MyCardIapClient iapClient) {
        // Both fields are final and set once, so one instance always reports the same client's
        // details on every entry.
        this.logger = logger;
        this.iapClient = iapClient;
    }

    /**
     * Output log
     *
     * @param level     Log level
     * @param task      Process name
     * @param action    Action detail name
     * @param message   Log message
     * @param exception {@link IapException} instance
     * @param params    {@link AuditParams} instance
     */
    private void log(@NonNull LogLevel level, @NonNull String task, @NonNull String action, @NonNull String message,
                     @Nullable String userId, @Nullable IapException exception, @Nullable AuditParams params) {
        // The merge order decides collisions: params come first, so "action", "task" and the
        // client keys written afterwards replace any same-named key taken from params or the
        // exception.
        Map<String, Object> keyValueMap =
                new HashMap<>(getParamsInfo(params));

        // Add Exception Info
        keyValueMap.putAll(getExceptionInfo(exception));

        // Add User Info
        keyValueMap.putAll(getUserInfo(userId));

        // Add activity type
        keyValueMap.put("action", action);

        // Add task
        keyValueMap.put("task", task);

        // client info
        keyValueMap.putAll(getClientInfo(iapClient));

        // A debug entry has no exception, so its map lacks errorCode, errorMessage, txtStackTrace
        // and source altogether.
        logger.log(logTag, level, message, keyValueMap);
    }

    /**
     * Gathers the client identity fields; serviceZone is logged by its enum constant name rather
     * than by toString().
     */
    @NonNull
    static Map<String, Object> getClientInfo(@NonNull MyCardIapClient client) {
        Map<String, Object> map = new HashMap<>();

        map.put("appKey", client.getAppKey());
        map.put("serviceZone", client.getServiceZone().name());
        map.put("storeCode", client.getStoreCode());
        // The SDK version reported by the client is logged under the shared billingApiVersion key
        // from AuditKeys.
        map.put(AuditKeys.billingApiVersionKey, client.getSdkVersion());

        return map;
    }

    /**
     * The "userID" key is present on every entry, holding an empty string when no user ID is
     * known.
     */
    @NonNull
    static Map<String, Object> getUserInfo(@Nullable String userId) {
        Map<String, Object> map = new HashMap<>();

        // User info
        map.put("userID", TextUtil.emptyStringIfNull(userId));

        return map;
    }

    /**
     * Returns an empty map for a null exception; otherwise the code and message come from the
     * exception's IapResult, not from the exception's own message.
     */
    @NonNull
    static Map<String, Object> getExceptionInfo(@Nullable IapException exception) {
        Map<String, Object> data = new HashMap<>();

        if (exception != null) {
            IapResult iapResult = exception.getResult();

            data.put("errorCode", iapResult.getCode());
            data.put("errorMessage", iapResult.getMessage());
            data.put("txtStackTrace", Log.getStackTraceString(exception));

            // Defaults to "SDK" and switches to "MOBILL" only when the result's cause is a
            // MobillException, which also adds that result's detail code and message.
            String source = "SDK";

            Throwable cause = iapResult.getCause();
            if (cause instanceof MobillException) {
                MobillResult mobillResult = ((MobillException)cause).getResult();

                data.put("detailErrorCode", mobillResult.getCode());
                data.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));

                source = "MOBILL";
            }

            data.put("source", source);
        }
        return data;
    }

    /**
     * Later helpers overwrite earlier ones: "paymentSeq" ends as the reservation's value over the
     * receipt's over the purchase's, and "productType" and "productSeq" from the product replace
     * the purchase's.
     */
    @NonNull
    private static Map<String, Object> getParamsInfo(@Nullable AuditParams params) {
        Map<String, Object> data = new HashMap<>();

        if (params != null) {
            // Purchase Info
            data.putAll(getPurchaseInfo(params.getPurchase()));

            // MyCard Receipt Info
            data.putAll(getReceiptInfo(params.getReceipt()));

            // Reservation Info
            data.putAll(getReservationInfo(params.getReservation()));

            //  Product Info
            data.putAll(getProductInfo(params.getProduct()));

            // Added after all the object helpers, so an explicit product ID wins over the
            // "productID" taken from the product, reservation or purchase; for example, a purchase
            // for "a" with setProductId("b") logs "b".
            String productId = params.getProductId();
            if (productId != null) {
                data.put("productID", productId);
            }

            // Each list key is added only when its list is non-null; an empty list still logs the
            // string "[]".
            String validProducts = toProductDetailsJson(params.getValidProducts());
            if (validProducts != null) {
                data.put("products", validProducts);
            }

            String invalidProducts = toProductsJson(params.getInvalidProducts());
            if (invalidProducts != null) {
                data.put("invalidProducts", invalidProducts);
            }

            String purchases = toPurchasesJson(params.getPurchases());
            if (purchases != null) {
                data.put("txtPurchases", purchases);
            }
        }
        return data;
    }

    /**
     * "productSeq" here comes from getProductSequence(), while the purchase path reads
     * getProductSeq(); both land under the same key.
     */
    @NonNull
    static Map<String, Object> getProductInfo(@Nullable IapProduct product) {
        Map<String, Object> map = new HashMap<>();

        if (product != null) {
            map.put("productType", product.getProductType());
            map.put("productID", product.getProductId());
            map.put("productSeq", product.getProductSequence());
            map.put("productActivated", product.isActivated());
        }

        return map;
    }

    /**
     * The auth code uses the shared key name from AuditKeys, and the whole reservation is also
     * logged as pretty JSON.
     */
    @NonNull
    static Map<String, Object> getReservationInfo(@Nullable IapReservation reservation) {
        Map<String, Object> map = new HashMap<>();

        if (reservation != null) {
            map.put("productID", reservation.getProductId());
            map.put("paymentSeq", reservation.getPaymentSeq());
            map.put(AuditKeys.authCodeKey, reservation.getAuthCode());
            map.put("txtReservation",
                    TextUtil.emptyStringIfNull(reservation.toPrettyJsonString()));
        }

        return map;
    }

    /**
     * The payment ID and the pretty JSON text are replaced by an empty string when null; the other
     * values are put as returned.
     */
    @NonNull
    static Map<String, Object> getPurchaseInfo(@Nullable IapPurchase purchase) {
        Map<String, Object> map = new HashMap<>();

        if (purchase != null) {
            map.put("productType", purchase.getProductType());
            map.put("productID", purchase.getProductId());
            map.put("productSeq", purchase.getProductSeq());
            map.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            map.put("paymentSeq", purchase.getPaymentSequence());
            map.put("txtPurchase",
                    TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }

        return map;
    }

    @NonNull
    static Map<String, Object> getReceiptInfo(@Nullable MyCardPurchaseResult purchase) {
        Map<String, Object> map = new HashMap<>();

        if (purchase != null) {
            // The receipt's trade sequence is logged under "paymentSeq", the same key the purchase
            // and reservation use, so it survives only when no reservation is given.
            map.put("paymentSeq", purchase.getFacTradeSeq());
            map.put("txtReceipt", purchase.getJsonString());
        }

        return map;
    }

    /**
     * Returns null for a null list, which makes getParamsInfo leave out the "txtPurchases" key
     * entirely.
     */
    @Nullable
    static String toPurchasesJson(@Nullable List<IapPurchase> purchases) {
        if (purchases != null) {
            try {
                JSONArray jsonArray = new JSONArray();

                for (IapPurchase purchase : purchases) {
                    // putOpt skips null values, so a purchase with product "p1" and no payment IDs
                    // becomes {"productId":"p1"} within the array.
                    JSONObject item = new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId());

                    jsonArray.put(item);
                }

                return jsonArray.toString();
            } catch (JSONException e) {
                // On a JSONException the exception's message is returned and logged under the
                // list's key in place of the array.
                return e.getMessage();
            }
        }

        return null;
    }

    /**
     * A separate method from toProductsJson because a List<IapProductDetails> cannot be passed as
     * a List<IapProduct>. Both produce the same array shape.
     */
    @Nullable
    static String toProductDetailsJson(@Nullable List<IapProductDetails> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapProduct item : products) {
                    jsonArray.put(toProductJson(item));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }

        return null;
    }

    /**
     * Same shape as toProductDetailsJson, with each item written by toProductJson and null
     * returned for a null list.
     */
    @Nullable
    static String toProductsJson(@Nullable List<IapProduct> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapProduct item : products) {
                    jsonArray.put(toProductJson(item));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }

        return null;
    }

    /**
     * Only three fields go into each object, and putOpt drops any that are null, so an item may
     * appear with fewer than three keys.
     */
    @NonNull
    private static JSONObject toProductJson(@NonNull IapProduct item) throws JSONException {
        return new JSONObject()
                .putOpt("productType", item.getProductType())
                .putOpt("productSeq", item.getProductSequence())
                .putOpt("productId", item.getProductId());
    }

    @Override
    public void logDebug(@NonNull String task, @NonNull String action, @NonNull String message,
                         @Nullable String userId) {
        // Delegates with no params, so the entry carries only user, action, task and client keys.
        logDebug(task, action, message, userId, (AuditParams)null);
    }

    @Override
    public void logDebug(@NonNull String task, @NonNull String action, @NonNull String message,
                         @Nullable String userId, @Nullable AuditParams params) {
        log(LogLevel.DEBUG, task, action, message, userId, null, params);
    }

    @Override
    public void logError(@NonNull String task, @NonNull String action, @NonNull String message,
                         @Nullable String userId, @NonNull IapException exception) {
        // Delegates with null params, so only the exception, user, action, task and client keys
        // are logged.
        logError(task, action, message, userId, exception, null);
    }

    @Override
    public void logError(@NonNull String task, @NonNull String action, @NonNull String message,
                         @Nullable String userId, @NonNull IapException exception, @Nullable AuditParams params) {
        // The exception is required here, so every error entry includes errorCode, errorMessage,
        // txtStackTrace and source.
        log(LogLevel.ERROR, task, action, message, userId, exception, params);
    }
}
