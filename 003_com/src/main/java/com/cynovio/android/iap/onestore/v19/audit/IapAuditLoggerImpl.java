/*
 * Turns each audit call into one flat map of fields and passes it to AuditLogger under the tag
 * cynovio-iap. The log method merges, in order: the optional parameters, the exception details,
 * the user, the action and task ids, and finally the client's own fields. When two maps share a
 * key, the one merged later wins. Each helper flattens one object and returns an empty map for
 * null, so absent data adds nothing. The list helpers instead return JSON text, or null when the
 * list was never set.
 */
package com.cynovio.android.iap.onestore.v19.audit;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.billing.BillingException;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IapAuditLoggerImpl extends IapAuditLogger {

    private static final String LOG_TAG = "cynovio-iap";

    /**
     * Receives the merged field map; the two-argument constructor accepts any AuditLogger instance
     * instead of the one looked up from the context.
     */
    @NonNull
    private final AuditLogger logger;
    /**
     * Read by clientMap on every call, so the client fields reflect the client's state when the
     * record is written, not when the logger was built.
     */
    @NonNull
    private final OneStoreClient iapClient;

    /**
     * The logger is created from the client's context.
     */
    IapAuditLoggerImpl(@NonNull OneStoreClient iapClient) {
        this(AuditLogger.getInstance(iapClient.getContext()), iapClient);
    }

    IapAuditLoggerImpl(@NonNull AuditLogger logger, @NonNull OneStoreClient iapClient) {
        this.logger = logger;
        this.iapClient = iapClient;
    }

    /**
     * The order of the puts decides which value survives when two maps share a key. Parameter
     * fields go in first, so the exception, user, action and task keys override them. The client
     * fields come last, so no parameter data can replace appKey, serviceZone, storeCode or
     * billingApiVersion.
     */
    private void log(@NonNull LogLevel logLevel, @NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @Nullable IapException e, @Nullable IapAuditParams params) {
        // Starts from the parameter fields, which form an empty map when params is null; the copy
        // gives the later putAll calls a mutable base.
        final Map<String, Object> fields = new HashMap<>(paramsMap(params));
        fields.putAll(exceptionMap(e));
        fields.putAll(userMap(userID));
        fields.put("action", actionId);
        fields.put("task", taskId);
        fields.putAll(clientMap(iapClient));
        logger.log(LOG_TAG, logLevel, message, fields);
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> clientMap(@NonNull OneStoreClient iapClient) {
        // Calls the client's getters on each invocation, so no value is cached between records.
        final Map<String, Object> fields = new HashMap<>();
        // name() throws if getServiceZone returns null.
        fields.put("appKey", iapClient.getAppKey());
        fields.put("serviceZone", iapClient.getServiceZone().name());
        // The storeCode key takes its value from the client's getUserId, separately from the
        // userID key that userMap fills from the caller's argument.
        fields.put("storeCode", iapClient.getUserId());
        fields.put(OneStoreAuditFields.BILLING_API_VERSION, iapClient.getBillingApiVersion());
        return fields;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> userMap(@Nullable String user) {
        final Map<String, Object> fields = new HashMap<>();
        // The key is always put, so every record has a userID; a null argument goes through
        // TextUtil.emptyStringIfNull instead of being stored as is.
        fields.put("userID", TextUtil.emptyStringIfNull(user));
        return fields;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> exceptionMap(@Nullable IapException e) {
        final Map<String, Object> fields = new HashMap<>();
        // A null exception adds no keys, which is how debug records stay free of errorCode, source
        // and stack trace fields.
        if (e != null) {
            IapResult iapResult = e.getResult();
            // errorCode and errorMessage describe the wrapped IapResult, while the detail keys
            // below describe its underlying cause.
            fields.put("errorCode", iapResult.getCode());
            fields.put("errorMessage", iapResult.getMessage());
            fields.put("txtStackTrace", Log.getStackTraceString(e));

            // Source stays SDK when the result has no cause, or a cause of any other type. The two
            // recognised cause types add detailErrorCode and detailErrorMessage, and relabel the
            // source as MOBILL or ONESTORE.
            String source = "SDK";
            final Throwable cause = iapResult.getCause();
            if (cause != null) {
                if (cause instanceof MobillException) {
                    MobillException me = (MobillException) cause;
                    MobillResult mobillResult = me.getResult();
                    fields.put("detailErrorCode", mobillResult.getCode());
                    fields.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                    source = "MOBILL";
                } else if (cause instanceof BillingException) {
                    BillingException be = (BillingException) cause;
                    // Fully qualified because the imported IapResult from this library already
                    // takes the simple name.
                    com.gaa.sdk.iap.IapResult billingResult = be.getResult();
                    fields.put("detailErrorCode", billingResult.getResponseCode());
                    fields.put("detailErrorMessage", TextUtil.emptyStringIfNull(billingResult.getMessage()));
                    source = "ONESTORE";
                }
            }
            fields.put("source", source);
        }
        return fields;
    }

    @NonNull
    private static Map<String, Object> paramsMap(@Nullable IapAuditParams params) {
        final Map<String, Object> fields = new HashMap<>();
        if (params != null) {
            // Object maps are merged in the order purchase, purchase data, reservation, product,
            // so for shared keys like productID or productType the later map wins. For example, a
            // product's productID replaces the one from a purchase.
            fields.putAll(purchaseMap(params.getPurchase()));
            fields.putAll(purchaseDataMap(params.getPurchaseData()));
            fields.putAll(reservationMap(params.getReservation()));
            fields.putAll(productMap(params.getProduct()));
            // 여기서부터 string 값
            final String productId = params.getProductId();
            // The explicit productId is put after all object maps, so it overrides them. For
            // example, a purchase for item A plus setProductId("B") logs productID B.
            if (productId != null) fields.put("productID", productId);
            // Each list key is added only when its helper returns non-null, which happens only
            // when the list was set; an empty list still logs "[]".
            final String products = productsToJson(params.getValidProducts());
            if (products != null) fields.put("products", products);
            final String invalidProducts = invalidProductsToJson(params.getInvalidProducts());
            if (invalidProducts != null) fields.put("invalidProducts", invalidProducts);
            final String validPurchases = purchasesToJson(params.getPurchases());
            if (validPurchases != null) fields.put("txtPurchases", validPurchases);
        }
        return fields;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> productMap(@Nullable IapProduct product) {
        final Map<String, Object> fields = new HashMap<>();
        if (product != null) {
            fields.put("productType", product.getProductType());
            fields.put("productID", product.getProductId());
            fields.put("productSeq", product.getProductSequence());
            fields.put("productActivated", product.isActivated());

        }
        return fields;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> reservationMap(@Nullable IapReservation reservation) {
        final Map<String, Object> fields = new HashMap<>();
        if (reservation != null) {
            fields.put("productType", reservation.getProductType());
            fields.put("productID", reservation.getProductId());
            fields.put("paymentSeq", reservation.getPaymentSeq());
            // The pretty-printed reservation text is passed through TextUtil.emptyStringIfNull
            // before being stored.
            fields.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return fields;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> purchaseMap(@Nullable IapPurchase purchase) {
        final Map<String, Object> fields = new HashMap<>();
        if (purchase != null) {
            fields.put("productType", purchase.getProductType());
            fields.put("productID", purchase.getProductId());
            fields.put("productSeq", purchase.getProductSeq());
            // Only paymentID and txtPurchase go through emptyStringIfNull; the other purchase keys
            // are stored exactly as the getters return them.
            fields.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            fields.put("paymentSeq", purchase.getPaymentSequence());
            fields.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return fields;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> purchaseDataMap(@Nullable PurchaseData purchaseData) {
        final Map<String, Object> fields = new HashMap<>();
        if (purchaseData != null) {
            fields.put("productID", purchaseData.getProductId());
            fields.put("paymentID", purchaseData.getOrderId());
            // The numeric state is stored as a readable name; for example, state 1 becomes CANCEL.
            fields.put("purchaseState", purchaseStateName(purchaseData.getPurchaseState()));
            fields.put(OneStoreAuditFields.IS_ACKNOWLEDGED, purchaseData.isAcknowledged());

            String receipt;
            try {
                // Parses the store's raw JSON and re-renders it with a two-space indent for
                // reading. If parsing fails, the exception message is stored in its place, so
                // txtReceipt is still present.
                JSONObject jsonObj = new JSONObject(purchaseData.getOriginalJson());
                receipt = jsonObj.toString(2);
            } catch (JSONException e) {
                receipt = e.getMessage();
            }
            fields.put("txtReceipt", TextUtil.emptyStringIfNull(receipt));

            String payload = purchaseData.getDeveloperPayload();
            // The developerPayload key is written only when the payload is non-empty.
            if (!TextUtils.isEmpty(payload)) {
                try {
                    // Tries Base64 decoding and then JSON parsing so the payload can be shown
                    // indented. If either step fails, payload still holds the raw string, and that
                    // raw value is what gets logged.
                    byte[] data = Base64.decode(payload, Base64.NO_WRAP);
                    // The decoded bytes become a String using the platform default charset.
                    JSONObject jsonObject = new JSONObject(new String(data));
                    payload = jsonObject.toString(2);

                } catch (IllegalArgumentException illegalArgument) {
                    // If the payload is not BASE64 encoded, maybe developers use to classify which product is purchased.
                    // Need keep to show developers.

                } catch (JSONException jsonException) {
                    // If we can't parsing JSON, we keep a payload to show developers.
                }
                fields.put("developerPayload", payload);
            }
        }
        return fields;
    }

    @Nullable
    static String purchasesToJson(@Nullable List<IapPurchase> validPurchases) {
        // Returns null for a null list so paramsMap leaves out the key, while an empty list gives
        // "[]". Each purchase keeps only its product id, payment id and original payment id, and
        // putOpt drops any that are null. On JSONException, the exception message is returned in
        // place of the array text.
        if (validPurchases != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapPurchase purchase : validPurchases) {
                    JSONObject object = new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId());
                    array.put(object);
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String productsToJson(@Nullable List<IapProductDetails> validProducts) {
        // Same contract as purchasesToJson: null for a null list, otherwise a JSON array built
        // with productToJson, or the exception message if building fails. Each IapProductDetails
        // element is passed on as an IapProduct.
        if (validProducts != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapProduct product : validProducts) {
                    array.put(productToJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String invalidProductsToJson(@Nullable List<IapProduct> invalidProducts) {
        // Same as productsToJson except for the list's element type.
        if (invalidProducts != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapProduct product : invalidProducts) {
                    array.put(productToJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    private static JSONObject productToJson(@NonNull IapProduct product) throws JSONException {
        // putOpt skips null values, so for example a product whose id is null yields an object
        // with only productType and productSeq.
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }

    // 0: 구매 완료, 1: 취소, 2: 환불
    @NonNull
    private static String purchaseStateName(int purchaseState) {
        // Any code outside 0 to 2, such as 3 or -1, maps to UNSPECIFIED_STATE instead of failing.
        switch (purchaseState) {
            case 0:
                return "PURCHASED";
            case 1:
                return "CANCEL";
            case 2:
                return "REFUND";
            default:
                return "UNSPECIFIED_STATE";
        }
    }

    @Override
    public void debug(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID) {
        // Delegates with null params, so the record holds only the user, task, action and client
        // fields.
        debug(taskId, actionId, message, userID, null);
    }

    @Override
    public void debug(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @Nullable IapAuditParams params) {
        // Passes a null exception, so exceptionMap adds nothing to debug records.
        log(LogLevel.DEBUG, taskId, actionId, message, userID, null, params);
    }

    @Override
    public void error(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @NonNull IapException e) {
        // Delegates with null params; the exception still supplies the error and detail keys.
        error(taskId, actionId, message, userID, e, null);
    }

    @Override
    public void error(@NonNull String taskId, @NonNull String actionId, @NonNull String message, @Nullable String userID, @NonNull IapException e, @Nullable IapAuditParams params) {
        // Same merge path as debug, at ERROR level and with the exception fields included.
        log(LogLevel.ERROR, taskId, actionId, message, userID, e, params);
    }
}
