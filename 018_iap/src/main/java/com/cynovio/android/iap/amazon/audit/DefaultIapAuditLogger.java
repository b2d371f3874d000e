/*
 * Turns IapAuditLogger.log calls into structured entries for the shared AuditLogger. Each overload
 * funnels into writeLog, which merges flat key-value maps built by static helpers from the audit
 * params, the exception, the account ID, the action and tag, and the client's identifiers, then
 * sends them with a message at DEBUG level, or ERROR when an exception is given. Lists in the
 * params become JSON array strings, and single objects become separate fields plus their own JSON
 * text. The helpers share no state; the only instance state is the client and logger fixed at
 * construction.
 */
package com.cynovio.android.iap.amazon.audit;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.billing.BillingException;
import com.cynovio.android.iap.amazon.billing.BillingResult;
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
 * IapAuditLogger의 default 구현체
 */
public final class DefaultIapAuditLogger extends IapAuditLogger {
    /**
     * The log tag
     */
    private static final String TAG = "cynovio-iap";

    /**
     * SDK 정보
     */
    @NonNull
    private final AmazonIapClient iapClient;

    /**
     * The cloud logger.
     */
    @NonNull
    private final AuditLogger logger;


    /**
     * Constructor
     */
    DefaultIapAuditLogger(@NonNull AmazonIapClient iapClient) {
        // Creates its own AuditLogger from the client's context. The two-argument constructor lets
        // a logger be passed in instead.
        this(AuditLogger.getInstance(iapClient.getContext()), iapClient);
    }

    /**
     * Constructor
     */
    DefaultIapAuditLogger(@NonNull AuditLogger logger,
                          @NonNull AmazonIapClient iapClient) {
        this.logger = logger;
        this.iapClient = iapClient;
    }    
    
    /**
     * Log 기록
     *
     * @param logLevel     log level
     * @param component    task 명
     * @param action       action 명
     * @param message      메세지
     * @param accountId    계정 ID
     * @param iapException IapException 객체
     * @param auditParams audit parameters
     */
    private void writeLog(@NonNull LogLevel logLevel,
                          @NonNull String component,
                          @NonNull String action,
                          @NonNull String message,
                          @Nullable String accountId,
                          @Nullable IapException iapException,
                          @Nullable AuditParams auditParams) {
        // Maps are merged in a fixed order and later keys replace earlier ones: params first, then
        // exception, account, action and task, and client info last, so the params can never
        // override the action, task or client fields.
        Map<String, Object> fieldsMap = new HashMap<>(buildParamsInfo(auditParams));
        fieldsMap.putAll(buildExceptionInfo(iapException));
        fieldsMap.putAll(buildUserInfo(accountId));
        // 공통 정보
        fieldsMap.put("action", action);
        // The tag argument of log is recorded as the task field, while the entry itself is always
        // logged under the TAG constant.
        fieldsMap.put("task", component);
        // Add client info
        fieldsMap.putAll(buildClientInfo(iapClient));

        //Logger writeLog
        this.logger.log(TAG, logLevel, message, fieldsMap);

    }
    

    @NonNull
    static Map<String, Object> buildClientInfo(@NonNull AmazonIapClient iapClient) {
        Map<String, Object> fieldMap = new HashMap<>();

        fieldMap.put("appKey", iapClient.getAppKey());
        fieldMap.put("serviceZone", iapClient.getServiceZone().name());
        fieldMap.put("storeCode", iapClient.getUserId());

        fieldMap.put(BillingApiKeys.BILLING_API_VERSION, iapClient.getBillingUserId() );

        return fieldMap;
    }

    /**
     * 계정 정보 생성
     */
    @NonNull
    static Map<String, Object> buildUserInfo(@Nullable String accountId) {
        Map<String, Object> fieldMap = new HashMap<>();
        // The userID key is added to every entry, even when accountId is null, with
        // TextUtil.emptyStringIfNull supplying the value.
        fieldMap.put("userID", TextUtil.emptyStringIfNull(accountId));
        return fieldMap;
    }


    /**
     * IapException 정보 생성
     */
    @NonNull
    static Map<String, Object> buildExceptionInfo(@Nullable IapException iapException) {
        Map<String, Object> fieldMap = new HashMap<>();

        // Without an exception the map stays empty, so DEBUG entries carry no error keys at all.
        if (iapException != null) {
            IapResult iapResult = iapException.getResult();
            fieldMap.put("errorCode", iapResult.getCode());
            fieldMap.put("errorMessage", iapResult.getMessage());
            Throwable cause = iapResult.getCause();

            // Source defaults to SDK and switches to MOBILL or AMAZON only when the result's cause
            // is a MobillException or BillingException, which also adds that result's code and
            // message as detail fields; any other cause leaves only the SDK-level fields.
            String source = "SDK";
            if (cause != null) {
                if (cause instanceof MobillException) {
                    MobillResult mobillResult = ((MobillException) cause).getResult();
                    fieldMap.put("detailErrorCode", mobillResult.getCode());
                    fieldMap.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                    source = "MOBILL";
                } else if (cause instanceof BillingException) {
                    BillingResult billingResult = ((BillingException) cause).getBillingRequestStatus();
                    fieldMap.put("detailErrorCode", billingResult.getCode());
                    fieldMap.put("detailErrorMessage", TextUtil.emptyStringIfNull(billingResult.getMessage()));
                    source = "AMAZON";
                }
            }
            fieldMap.put("source", source);
            // Renders the full stack trace of the wrapping IapException as text.
            fieldMap.put("txtStackTrace", Log.getStackTraceString(iapException));
        }
        return fieldMap;
    }

    @NonNull
    private static Map<String, Object> buildParamsInfo(@Nullable AuditParams auditParams) {
        Map<String, Object> fieldMap = new HashMap<>();

        // Object maps are merged purchase, Amazon purchase, reservation, then product, so shared
        // keys such as productID and productType take the value from the last object set that
        // writes them, and an explicit productId overrides all; for example a purchase for A, a
        // product B and productId C give productID C.
        if (auditParams != null) {
            fieldMap.putAll(buildPurchaseInfo(auditParams.getPurchase()));
            fieldMap.putAll(buildAmazonPurchaseInfo(auditParams.getAmazonPurchase()));
            fieldMap.putAll(buildReservationInfo(auditParams.getReservation()));
            fieldMap.putAll(buildProductInfo(auditParams.getProduct()));

            String productId = auditParams.getProductId();
            if (productId != null) {
                fieldMap.put("productID", productId);
            }

            // List fields are added only for non-null lists; an empty list still produces the
            // string [] while a JSON failure puts the exception message in its place.
            String products = validProductsToJson(auditParams.getValidProducts());
            if (products != null) {
                fieldMap.put("products", (products));
            }

            String invalidProducts = productsToJson(auditParams.getInvalidProducts());
            if (invalidProducts != null) {
                fieldMap.put("invalidProducts", (invalidProducts));
            }

            String purchases = purchasesToJson(auditParams.getPurchases());
            if (purchases != null) {
                fieldMap.put("txtPurchases", (purchases));
            }         

        }

        return fieldMap;
    }

    /**
     * IapProduct 정보 생성
     */
    @NonNull
    static Map<String, Object> buildProductInfo(@Nullable IapProduct iapProduct) {
        Map<String, Object> fieldMap = new HashMap<>();

        if (iapProduct != null) {
            fieldMap.put("productType", iapProduct.getProductType());
            fieldMap.put("productID", iapProduct.getProductId());
            fieldMap.put("productSeq", iapProduct.getProductSequence());
            fieldMap.put("productActivated", iapProduct.isActivated());
        }
        return fieldMap;
    }

    /**
     * IapReservation 정보 생성
     */
    @NonNull
    static Map<String, Object> buildReservationInfo(@Nullable IapReservation iapReservation) {
        Map<String, Object> fieldMap = new HashMap<>();

        if (iapReservation != null) {
            fieldMap.put("productType", iapReservation.getProductType());
            fieldMap.put("productID", iapReservation.getProductId());
            fieldMap.put("paymentSeq", iapReservation.getPaymentSeq());
            // txtReservation and txtPurchase hold the object's own pretty JSON, next to the flat
            // fields taken from the same object.
            fieldMap.put("txtReservation", TextUtil.emptyStringIfNull(iapReservation.toJsonPrettyString()));
        }
        return fieldMap;
    }

    /**
     * IapPurchase 정보 생성
     */
    @NonNull
    static Map<String, Object> buildPurchaseInfo(@Nullable IapPurchase iapPurchase) {
        Map<String, Object> fieldMap = new HashMap<>();

        if (iapPurchase != null) {
            fieldMap.put("productType", iapPurchase.getProductType());
            fieldMap.put("productID", iapPurchase.getProductId());
            fieldMap.put("productSeq", iapPurchase.getProductSeq());
            fieldMap.put("paymentID", TextUtil.emptyStringIfNull(iapPurchase.getPaymentId()));
            fieldMap.put("paymentSeq", iapPurchase.getPaymentSequence());
            fieldMap.put("txtPurchase", TextUtil.emptyStringIfNull(iapPurchase.toJsonPrettyString()));
        }
        return fieldMap;
    }

    @Nullable
    static String purchasesToJson(@Nullable List<IapPurchase> purchases) {
        // A null list returns null so the caller omits the field; putOpt skips null values, so a
        // purchase without, say, an originalPaymentId yields an object lacking that key rather
        // than one holding null.
        if (purchases != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapPurchase purchase : purchases) {
                    JSONObject jsonObject = new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId());
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String validProductsToJson(@Nullable List<IapProductDetails> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                // Each IapProductDetails is read only through its IapProduct getters, so details
                // beyond type, sequence and ID are left out of the JSON.
                for (IapProduct product : products) {
                    JSONObject jsonObject = productToJson(product);
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    static Map<String, Object> buildAmazonPurchaseInfo(@Nullable AmazonIapClient.AmazonPurchase amazonPurchase) {
        Map<String, Object> fieldMap = new HashMap<>();

        if (amazonPurchase != null) {
            fieldMap.put("productID", amazonPurchase.getProductId());
            fieldMap.put("paymentID", amazonPurchase.getReceiptId());
            String receipt;
            try {
                // toString(2) pretty-prints the receipt JSON with two-space indents; any exception
                // raised while fetching or rendering it leaves the exception message as the
                // receipt text instead of failing the log call.
                receipt = amazonPurchase.getPurchaseData().toString(2);
            } catch (Exception e) {
                receipt = e.getMessage();
            }
            fieldMap.put("txtReceipt", TextUtil.emptyStringIfNull(receipt));
        }
        return fieldMap;
    }

    @Nullable
    static String productsToJson(@Nullable List<IapProduct> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapProduct product : products) {
                    JSONObject jsonObject = productToJson(product);
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    private static JSONObject productToJson(@NonNull IapProduct product) throws JSONException {
        // Shared by the valid and invalid product lists so both arrays use the same three keys,
        // each omitted when its value is null.
        return new JSONObject().putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }

    @Override
    public void log(@NonNull String tag, @NonNull String action, @NonNull String message, @Nullable String accountId) {
        // The cast picks the AuditParams overload, since a bare null would match both
        // five-argument versions and not compile.
        log(tag, action, message, accountId, (AuditParams) null);
    }

    @Override
    public void log(@NonNull String tag, @NonNull String action, @NonNull String message, @Nullable String accountId,
                    @NonNull IapException iapException) {
        log(tag, action, message, accountId, iapException, null);
    }

    @Override
    public void log(@NonNull String tag, @NonNull String action, @NonNull String message, @Nullable String accountId, @Nullable AuditParams auditParams) {
        // Overloads without an exception log at DEBUG and those with one at ERROR; the shorter
        // forms delegate here with null params.
        writeLog(LogLevel.DEBUG, tag, action, message, accountId, null, auditParams);
    }

    @Override
    public void log(@NonNull String tag, @NonNull String action, @NonNull String message, @Nullable String accountId,
                    @NonNull IapException iapException, @Nullable AuditParams auditParams) {
        // The exception is passed on to buildExceptionInfo, which adds the error, detail, source
        // and stack trace fields.
        writeLog(LogLevel.ERROR, tag, action, message, accountId, iapException, auditParams);
    }


}
