/*
 * Turns IAP events into structured audit entries by flattening the account, client settings,
 * optional exception and optional AuditParams into one string-keyed map and passing it with a
 * message to the shared audit logger. Each public log method funnels into writeLog: calls without
 * an exception use DEBUG, calls with one use ERROR. Helper builders each return a fresh map, and
 * writeLog merges them in a fixed order, so when two sources write the same key the later one
 * wins. List-valued parameters are rendered as compact JSON arrays, while single purchases,
 * reservations and receipts are stored as pretty-printed JSON text.
 */
package com.cynovio.android.iap.google.audit;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import iap.helper.PurchaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 감사 로그 기록기를 사용하는 AuditLogger 구현 클래스입니다.
 */
class LoggingAuditLogger extends AuditLogger {
    /**
     * Tag attached to every entry this class writes, whatever the log level.
     */
    private static final String LOG_TAG = "cynovio-iap";

    /**
     * Shared audit sink that receives the finished message and parameter map.
     */
    @NonNull
    private final com.cynovio.android.audit.AuditLogger logger;
    /**
     * Client whose settings are added to every entry by clientInfoMap.
     */
    @NonNull
    private final GoogleIapClient iapClient;

    /**
     * Obtains the audit logger instance for the client's context and delegates to the two-argument
     * constructor.
     */
    LoggingAuditLogger(@NonNull GoogleIapClient iapClient) {
        this(com.cynovio.android.audit.AuditLogger.getInstance(iapClient.getContext()), iapClient);
    }

    /**
     * Takes the audit sink directly, so a caller can supply any instance instead of the
     * context-based one.
     */
    LoggingAuditLogger(@NonNull com.cynovio.android.audit.AuditLogger logger, @NonNull GoogleIapClient iapClient) {
        this.logger = logger;
        this.iapClient = iapClient;
    }

    /**
     * Common path for all four public methods; exception is null for the DEBUG path and non-null
     * for the ERROR path.
     */
    private void writeLog(@NonNull LogLevel logLevel, @NonNull String taskName, @NonNull String actionName,
                          @NonNull String message, @Nullable IapAccount account, @Nullable IapException exception,
                          @Nullable AuditParams params) {
        // Merge order matters: parameter keys go in first, so exception, account, action, task and
        // client keys override any parameter key of the same name.
        Map<String, Object> augmentedParameters = new HashMap<>(paramsMap(params));
        augmentedParameters.putAll(exceptionMap(exception));
        augmentedParameters.putAll(accountMap(account));
        augmentedParameters.put("action", actionName);
        augmentedParameters.put("task", taskName);
        // Client info is merged last, so its four keys can never be replaced by parameters or
        // account data.
        augmentedParameters.putAll(clientInfoMap(iapClient));

        logger.log(LOG_TAG, logLevel, message, augmentedParameters);
    }

    /**
     * Builds the per-client part of each entry from the client's current getters, read anew on
     * every log call.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> clientInfoMap(@NonNull GoogleIapClient iapClient) {
        Map<String, Object> map = new HashMap<>();
        // The service zone is logged by its enum name.
        map.put("appKey", iapClient.getAppKey());
        map.put("serviceZone", iapClient.getServiceZone().name());
        map.put("storeCode", iapClient.getUserId());
        map.put("billingLibraryVersion", iapClient.getBillingVersion());
        return map;
    }

    /**
     * Both account keys are always written; a null account gives empty strings rather than
     * omitting the keys, so every entry has the same account fields.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> accountMap(@Nullable IapAccount iapAccount) {
        Map<String, Object> map = new HashMap<>();
        String userId = iapAccount != null ? iapAccount.getAccountId() : "";
        String obfuscatedAccountId = iapAccount != null ? iapAccount.getObfuscatedAccountId() : "";
        map.put("userID", userId);
        map.put("obfuscatedAccountId", obfuscatedAccountId);
        return map;
    }

    /**
     * Returns an empty map for a null exception, so DEBUG entries carry no error keys at all.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> exceptionMap(@Nullable IapException exception) {
        Map<String, Object> map = new HashMap<>();
        if (exception != null) {
            IapResult result = exception.getResult();
            map.put("errorCode", result.getCode());
            map.put("errorMessage", result.getMessage());
            // The full stack trace of the wrapping IapException is stored as text, including any
            // cause chain the platform prints.
            map.put("txtStackTrace", Log.getStackTraceString(exception));

            // Source defaults to SDK and stays so when the result has no cause or the cause is
            // neither of the two exception types checked below.
            String source = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                // For either recognized cause type, detail code and message come from that layer's
                // own result, with a null message stored as an empty string, and source names that
                // layer.
                if (cause instanceof MobillException) {
                    MobillResult mobillResult = ((MobillException) cause).getResult();
                    map.put("detailErrorCode", mobillResult.getCode());
                    map.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                    source = "MOBILL";
                } else if (cause instanceof BillingException) {
                    BillingResult billingResult = ((BillingException) cause).getBillingResult();
                    map.put("detailErrorCode", billingResult.getResponseCode());
                    map.put("detailErrorMessage", TextUtil.emptyStringIfNull(billingResult.getDebugMessage()));
                    source = "GOOGLE";
                }
            }
            map.put("source", source);
        }
        return map;
    }

    /**
     * Merges the single-object maps first, in order purchase, billing purchase, reservation,
     * product, so for shared keys such as productID or productType the later map wins; for example
     * a purchase for a, a product for b and an explicit productId c yield productID c.
     */
    @NonNull
    private static Map<String, Object> paramsMap(@Nullable AuditParams params) {
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(purchaseMap(params.getPurchase()));
            map.putAll(billingPurchaseMap(params.getBillingPurchase()));
            map.putAll(reservationMap(params.getReservation()));
            map.putAll(productMap(params.getProduct()));

            // An explicitly set productId overrides every productID written by the object maps
            // above.
            String productId = params.getProductId();
            if (productId != null) {
                map.put("productID", productId);
            }

            // Each list key is added only when its list was set; a null list yields null and the
            // key is left out, while an empty list yields the text [].
            String products = productDetailsToJson(params.getProductDetails());
            if (products != null) {
                map.put("products", products);
            }

            String invalidProducts = productsToJson(params.getInvalidProducts());
            if (invalidProducts != null) {
                map.put("invalidProducts", invalidProducts);
            }

            String txtPurchases = purchasesToJson(params.getPurchases());
            if (txtPurchases != null) {
                map.put("txtPurchases", txtPurchases);
            }

            String txtSubscriptionsStatus = subscriptionsStatusToJson(params.getSubscriptionsStatus());
            if (txtSubscriptionsStatus != null) {
                map.put("txtSubscriptionsStatus", txtSubscriptionsStatus);
            }
        }
        return map;
    }

    /**
     * Writes four product fields; when a product is present these replace any productType,
     * productID and productSeq from the purchase, billing purchase or reservation.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> productMap(@Nullable IapProduct product) {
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
     * Adds the reservation's identifiers and its pretty JSON text; paymentSeq here replaces the
     * one from purchaseMap because reservationMap is merged later.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> reservationMap(@Nullable IapReservation reservation) {
        Map<String, Object> map = new HashMap<>();
        if (reservation != null) {
            map.put("productType", reservation.getProductType());
            map.put("productID", reservation.getProductId());
            map.put("paymentSeq", reservation.getPaymentSeq());
            map.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return map;
    }

    /**
     * Records identifiers of the app-level purchase; null payment id and null JSON text become
     * empty strings so the keys are still present.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> purchaseMap(@Nullable IapPurchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (purchase != null) {
            map.put("productType", purchase.getProductType());
            map.put("productID", purchase.getProductId());
            map.put("productSeq", purchase.getProductSeq());
            map.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            map.put("paymentSeq", purchase.getPaymentSequence());
            // Promotion flag comes from PurchaseHelper's check on the app-level purchase and can
            // be replaced by the billing purchase's flag, which is merged later.
            map.put("isPromotion", PurchaseHelper.isPromo(purchase));
            map.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return map;
    }

    /**
     * Extracts fields from a Google Play Billing Purchase; the map is empty when purchase is null.
     */
    @VisibleForTesting
    @NonNull
    static Map<String, Object> billingPurchaseMap(@Nullable Purchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (purchase != null) {
            List<String> products = purchase.getProducts();
            String orderId = purchase.getOrderId();

            // Only the first product of a multi-product purchase is logged as productID; an empty
            // product list leaves any earlier productID in place.
            if (!products.isEmpty()) {
                map.put("productID", products.get(0));
            }
            // An empty or missing order id adds no paymentID, so the app-level purchase's
            // paymentID, if any, survives the merge.
            if (!TextUtil.isEmpty(orderId)) {
                map.put("paymentID", orderId);
            }
            map.put("isPromotion", PurchaseHelper.isPurchasedWithoutOrderId(purchase));
            map.put("purchaseState", purchaseStateName(purchase.getPurchaseState()));

            String receipt;
            try {
                // Re-parses the raw receipt JSON and pretty-prints it with an indent of 2; if
                // parsing fails the exception message is logged in its place.
                receipt = new JSONObject(purchase.getOriginalJson()).toString(2);
            } catch (JSONException e) {
                receipt = e.getMessage();
            }
            map.put("txtReceipt", TextUtil.emptyStringIfNull(receipt));

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                // The profile id is logged only when non-empty; the helper tries to decode it into
                // an IapProfile and log its JSON form.
                String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                if (!TextUtil.isEmpty(obfuscatedProfileId)) {
                    try {
                        // If decoding or JSON conversion throws, the assignment never happens and
                        // the raw profile id string is logged unchanged.
                        obfuscatedProfileId = IapProfile.fromBase64(obfuscatedProfileId).toJsonString();
                    } catch (JSONException ignored) {
                    } catch (IllegalArgumentException ignored) {
                        // ignored
                    }
                    map.put("txtProfileId", TextUtil.emptyStringIfNull(obfuscatedProfileId));
                }
            }

            // Developer payload is logged only when non-empty and is first tried as Base64 that
            // wraps JSON.
            String payload = purchase.getDeveloperPayload();
            if (!TextUtils.isEmpty(payload)) {
                try {
                    // Base64 decoding throws IllegalArgumentException on bad input and the
                    // JSONObject constructor throws JSONException on non-JSON text; either way
                    // payload keeps its raw value, and the decoded bytes are read with the
                    // platform default charset.
                    byte[] decoded = Base64.decode(payload, Base64.NO_WRAP);
                    payload = new JSONObject(new String(decoded)).toString(2);
                } catch (IllegalArgumentException ignored) {
                } catch (JSONException ignored) {
                }
                map.put("developerPayload", payload);
            }

        }
        return map;
    }

    /**
     * Serializes each purchase to a small object of three ids; putOpt skips null values, so a
     * purchase without an original payment id just lacks that key.
     */
    @Nullable
    static String purchasesToJson(@Nullable List<IapPurchase> purchases) {
        if (purchases != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapPurchase product : purchases) {
                    jsonArray.put(new JSONObject()
                            .putOpt("productId", product.getProductId())
                            .putOpt("paymentId", product.getPaymentId())
                            .putOpt("originalPaymentId", product.getOriginalPaymentId()));
                }
                // Compact output keeps the list on one line; if building any element throws
                // JSONException, its message is returned instead of a partial array.
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Each element is serialized through the IapProduct view, so only the three shared product
     * fields are logged, not any detail-specific data.
     */
    @Nullable
    static String productDetailsToJson(@Nullable List<IapProductDetails> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapProduct product : products) {
                    jsonArray.put(productToJson(product));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Same format as productDetailsToJson, used for the list of invalid products.
     */
    @Nullable
    static String productsToJson(@Nullable List<IapProduct> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapProduct product : products) {
                    jsonArray.put(productToJson(product));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Shared element format for both product lists; putOpt leaves out null fields instead of
     * writing JSON null.
     */
    @NonNull
    private static JSONObject productToJson(@NonNull IapProduct product) throws JSONException {
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }

    /**
     * Maps the billing library's purchase state constant to a readable name; any value other than
     * PURCHASED or PENDING, including unknown future values, is logged as UNSPECIFIED_STATE.
     */
    @NonNull
    private static String purchaseStateName(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default:
                return "UNSPECIFIED_STATE";
        }
    }

    /**
     * Serializes each subscription status to four fields, with nulls omitted by putOpt; a
     * JSONException returns its message as the logged text.
     */
    @Nullable
    static String subscriptionsStatusToJson(@Nullable List<IapSubscriptionStatus> subsStatus) {
        if (subsStatus != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapSubscriptionStatus status : subsStatus) {
                    jsonArray.put(new JSONObject()
                            .putOpt("productId", status.getProductId())
                            .putOpt("paymentId", status.getPaymentId())
                            .putOpt("statusCode", status.getStatusCode())
                            .putOpt("statusDescription", status.getStatusDescription()));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     */
    @Override
    public void log(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                    @Nullable IapAccount account) {
        // Plain entries carry no parameters, so only account, action, task and client keys are
        // logged.
        logWithParams(taskName, actionName, message, account, (AuditParams) null);
    }

    /**
     * 추가 매개 변수가 있는 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     * @param params     로그에 기록할 매개 변수 {@linkplain AuditParams augmented parameters} 입니다.
     */
    @Override
    public void logWithParams(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                              @Nullable IapAccount account, @Nullable AuditParams params) {
        // Entries without an exception are written at DEBUG level.
        writeLog(LogLevel.DEBUG, taskName, actionName, message, account, null, params);
    }

    /**
     * 예외와 함께 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     * @param exception  로깅할 예외 정보입니다.
     */
    @Override
    public void logException(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                             @Nullable IapAccount account, @NonNull IapException exception) {
        // Delegates with no parameters, so the entry holds the error keys plus account, action,
        // task and client keys.
        logExceptionWithParams(taskName, actionName, message, account, exception, null);
    }

    /**
     * 예외 및 매개 변수가 있는 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     * @param exception  로깅할 예외 정보입니다.
     * @param params     로그에 기록할 매개 변수 {@linkplain AuditParams augmented parameters} 입니다.
     */
    @Override
    public void logExceptionWithParams(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                       @Nullable IapAccount account, @NonNull IapException exception,
                                       @Nullable AuditParams params) {
        // Entries with an exception are written at ERROR level.
        writeLog(LogLevel.ERROR, taskName, actionName, message, account, exception, params);
    }
}
