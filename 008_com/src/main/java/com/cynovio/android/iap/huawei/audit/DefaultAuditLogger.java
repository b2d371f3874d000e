/*
 * Turns audit calls into flat key-value maps and hands each one, with a fixed tag and a level, to
 * a core audit logger. Every public debug or error method ends in log, which merges maps built by
 * static helpers for the params, the exception, the user, the task and action, and the client. All
 * helpers write into one HashMap, so a key written later replaces one written earlier, and merge
 * order decides which value survives. Lists and receipts are rendered as JSON text, and JSON
 * failures are logged as the exception message rather than thrown.
 */
package com.cynovio.android.iap.huawei.audit;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.billing.BillingException;
import com.cynovio.android.iap.huawei.billing.BillingResult;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audit logger.
 */
public final class DefaultAuditLogger extends AuditLogger {
    /**
     * Tag sent with every entry, at both debug and error level.
     */
    private static final String logTag = "cynovio-iap";

    /**
     * Core logger that receives each finished map; set once in the constructor.
     */
    @NonNull
    private final com.cynovio.android.audit.AuditLogger logger;
    /**
     * Source of the app key, service zone, store code and billing API version added to every
     * entry.
     */
    @NonNull
    private final HuaweiIapClient iapClient;

    /**
     * The client's context selects the core AuditLogger instance.
     */
    DefaultAuditLogger(@NonNull HuaweiIapClient iapClient) {
        this(com.cynovio.android.audit.AuditLogger.getInstance(iapClient.getContext()), iapClient);
    }

    /**
     * Takes the log client directly, so another core AuditLogger can be supplied in place of the
     * context-bound instance.
     */
    DefaultAuditLogger(@NonNull com.cynovio.android.audit.AuditLogger logger, @NonNull HuaweiIapClient iapClient) {
        this.logger = logger;
        this.iapClient = iapClient;
    }

    /**
     * Sources go in params first and client info last; a later put replaces any earlier value
     * under the same key, so the task, action and client keys cannot be overridden by params or
     * exception data.
     */
    private void log(@NonNull LogLevel logLevel, @NonNull String task, @NonNull String action, @NonNull String message,
                     @Nullable String userId, @Nullable IapException exception, @Nullable AuditParams params) {
        Map<String, Object> logInfo = new HashMap<>();
        logInfo.putAll(paramsInfo(params));
        logInfo.putAll(exceptionInfo(exception));
        logInfo.putAll(userInfo(userId));
        logInfo.put("action", action);
        logInfo.put("task", task);
        logInfo.putAll(clientInfo(iapClient));

        logger.log(logTag, logLevel, message, logInfo);
    }

    @NonNull
    static Map<String, Object> clientInfo(@NonNull HuaweiIapClient iapClient) {
        Map<String, Object> info = new HashMap<>();
        info.put("appKey", iapClient.getAppKey());
        info.put("serviceZone", iapClient.getServiceZone().name());
        info.put("storeCode", iapClient.getUserId());
        info.put(AuditKeys.billingApiVersionKey, iapClient.getApiVersion());
        return info;
    }

    @NonNull
    static Map<String, Object> userInfo(@Nullable String userId) {
        Map<String, Object> info = new HashMap<>();
        // The userID key is written in every entry, logged in or not; a null ID goes through
        // emptyStringIfNull first.
        info.put("userID", TextUtil.emptyStringIfNull(userId));
        return info;
    }

    @NonNull
    static Map<String, Object> exceptionInfo(@Nullable IapException exception) {
        Map<String, Object> info = new HashMap<>();

        // A null exception yields an empty map, so debug entries carry no error, stack trace or
        // source keys.
        if (exception != null) {
            IapResult iapResult = exception.getResult();
            info.put("errorCode", iapResult.getCode());
            info.put("errorMessage", iapResult.getMessage());
            info.put("txtStackTrace", Log.getStackTraceString(exception));

            // source stays SDK unless the result's cause is one of two known exception types; any
            // other cause, or none, keeps SDK and adds no detail keys. Example: a BillingException
            // cause gives source HUAWEI, with its code and message as detailErrorCode and
            // detailErrorMessage.
            String source = "SDK";
            Throwable internalThrowable = iapResult.getCause();

            if (internalThrowable != null) {
                if (internalThrowable instanceof MobillException) {
                    MobillResult result = ((MobillException)internalThrowable).getResult();
                    info.put("detailErrorCode", result.getCode());
                    info.put("detailErrorMessage", TextUtil.emptyStringIfNull(result.getMessage()));
                    source = "MOBILL";
                } else if (internalThrowable instanceof BillingException) {
                    BillingResult result = ((BillingException)internalThrowable).getResult();
                    info.put("detailErrorCode", result.getCode());
                    info.put("detailErrorMessage", TextUtil.emptyStringIfNull(result.getMessage()));
                    source = "HUAWEI";
                }
            }
            info.put("source", source);
        }
        return info;
    }

    @NonNull
    private static Map<String, Object> paramsInfo(@Nullable AuditParams auditParams) {
        Map<String, Object> info = new HashMap<>();
        if (auditParams != null) {
            // Several helpers write productID, productType, productSeq, paymentID or paymentSeq,
            // so merge order picks the survivor. Example: a purchase with product ID a and a
            // product with ID b leave productID b.
            info.putAll(purchaseInfo(auditParams.getPurchase()));
            info.putAll(receiptInfo(auditParams.getReceipt()));
            info.putAll(reservationInfo(auditParams.getReservation()));
            info.putAll(productInfo(auditParams.getProduct()));

            String productId = auditParams.getProductId();
            // An explicit productId is put after all four objects, so it overrides productID taken
            // from any of them.
            if (productId != null) {
                info.put("productID", productId);
            }

            // Each list key is added only when its list is non-null; an empty list still logs [].
            String products = productDetailsJson(auditParams.getValidProducts());
            if (products != null) {
                info.put("products", products);
            }

            String invalidProducts = productsJson(auditParams.getInvalidProducts());
            if (invalidProducts != null) {
                info.put("invalidProducts", invalidProducts);
            }

            String txtPurchases = purchasesJson(auditParams.getPurchases());
            if (txtPurchases != null) {
                info.put("txtPurchases", txtPurchases);
            }
        }
        return info;
    }

    @NonNull
    static Map<String, Object> productInfo(@Nullable IapProduct product) {
        Map<String, Object> info = new HashMap<>();
        // A null product adds nothing, so earlier values for these keys in the merged map stay
        // untouched.
        if (product != null) {
            info.put("productType", product.getProductType());
            info.put("productID", product.getProductId());
            info.put("productSeq", product.getProductSequence());
            info.put("productActivated", product.isActivated());
        }
        return info;
    }

    @NonNull
    static Map<String, Object> reservationInfo(@Nullable IapReservation reservation) {
        Map<String, Object> info = new HashMap<>();
        if (reservation != null) {
            info.put("productType", reservation.getProductType());
            info.put("productID", reservation.getProductId());
            info.put("paymentSeq", reservation.getPaymentSeq());
            info.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return info;
    }

    @NonNull
    static Map<String, Object> purchaseInfo(@Nullable IapPurchase purchase) {
        Map<String, Object> info = new HashMap<>();
        if (purchase != null) {
            info.put("productType", purchase.getProductType());
            info.put("productID", purchase.getProductId());
            info.put("productSeq", purchase.getProductSeq());
            info.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            info.put("paymentSeq", purchase.getPaymentSequence());
            info.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return info;
    }

    @NonNull
    static Map<String, Object> receiptInfo(@Nullable SignedPurchase receipt) {
        Map<String, Object> info = new HashMap<>();
        if (receipt != null) {
            // The receipt is cast to InAppPurchaseData for these fields, so it must be that type
            // or a ClassCastException is thrown; its order ID is logged under paymentID.
            info.put("productID", ((InAppPurchaseData) receipt).getProductId());
            info.put("paymentID", ((InAppPurchaseData) receipt).getOrderID());

            String purchaseDataString;
            try {
                // Purchase data is pretty-printed with two-space indentation; if it is not JSON,
                // the parse error message is logged as txtReceipt instead.
                purchaseDataString = new JSONObject(receipt.getPurchaseData()).toString(2);
            } catch (JSONException e) {
                purchaseDataString = e.getMessage();
            }
            info.put("txtReceipt", TextUtil.emptyStringIfNull(purchaseDataString));

            String developerPayload = ((InAppPurchaseData) receipt).getDeveloperPayload();
            // A null or empty payload adds no developerPayload key.
            if (!TextUtils.isEmpty(developerPayload)) {
                try {
                    // Tries to show a Base64-encoded JSON payload in readable form;
                    // developerPayload is reassigned only after both decoding and parsing succeed,
                    // so on either failure the raw payload is logged unchanged.
                    final byte[] data = Base64.decode(developerPayload, Base64.NO_WRAP);
                    developerPayload = new JSONObject(new String(data)).toString(2);
                } catch (IllegalArgumentException e) {
                    // Not in base 64.
                } catch (JSONException e) {
                    // Not json.
                }
                info.put("developerPayload", developerPayload);
            }
        }
        return info;
    }

    @Nullable
    static String purchasesJson(@Nullable List<IapPurchase> purchaseList) {
        // A null list returns null so paramsInfo omits the key; an empty list gives []. putOpt
        // skips null fields, so a purchase without an original payment ID has no originalPaymentId
        // field.
        if (purchaseList == null) {
            return null;
        }
        try {
            JSONArray purchasesArray = new JSONArray();
            for (IapPurchase purchase : purchaseList) {
                JSONObject purchaseJson = new JSONObject()
                        .putOpt("productId", purchase.getProductId())
                        .putOpt("paymentId", purchase.getPaymentId())
                        .putOpt("originalPaymentId", purchase.getOriginalPaymentId());

                purchasesArray.put(purchaseJson);
            }
            return purchasesArray.toString();
        } catch (JSONException e) {
            // A JSONException becomes the returned text instead of propagating, so the log call
            // still completes.
            return e.getMessage();
        }
    }

    @Nullable
    static String productDetailsJson(@Nullable List<IapProductDetails> products) {
        if (products == null) {
            return null;
        }
        try {
            JSONArray productsArray = new JSONArray();
            // Each IapProductDetails is written through productJson, so only type, sequence and ID
            // appear, the same fields logged for invalid products.
            for (IapProduct product : products) {
                JSONObject productJson = productJson(product);
                productsArray.put(productJson);
            }
            return productsArray.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Nullable
    static String productsJson(@Nullable List<IapProduct> products) {
        // Same shape as productDetailsJson but for plain products; null returns null so the
        // invalidProducts key is left out.
        if (products == null) {
            return null;
        }
        try {
            JSONArray productsArray = new JSONArray();
            for (IapProduct product : products) {
                JSONObject productJson = productJson(product);
                productsArray.put(productJson);
            }
            return productsArray.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @NonNull
    private static JSONObject productJson(@NonNull IapProduct product) throws JSONException {
        // putOpt omits any null field; a JSONException raised here is caught by each caller and
        // logged as text.
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }

    @Override
    public void debug(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId) {
        // The forms without params pass null, so their entries carry no product, purchase, receipt
        // or list keys.
        debug(task, action, message, userId, null);
    }

    @Override
    public void debug(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable AuditParams params) {
        // DEBUG entries never carry exception keys because a null exception is passed.
        log(LogLevel.DEBUG, task, action, message, userId, null, params);
    }

    @Override
    public void error(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException error) {
        error(task, action, message, userId, error, null);
    }

    @Override
    public void error(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException e, @Nullable AuditParams params) {
        // ERROR entries add the exception's code, message, stack trace and source to the merged
        // map.
        log(LogLevel.ERROR, task, action, message, userId, e, params);
    }
}
