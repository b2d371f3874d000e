/*
 * Turns IAP audit events into a flat key-value payload and hands it, with a message and level, to
 * the shared com.cynovio.android.audit.AuditLogger. Each public log method funnels into writeLog,
 * which merges maps from requestParams, errorInfo and userInfo, the task and action names, and
 * clientInfo. Each helper builds a new map on every call, and lists are written as JSON strings.
 * Because later puts replace earlier ones, the merge order decides which value survives when keys
 * collide.
 */
package com.cynovio.android.iap.onestore.external.audit;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AuditLogger} 의 기본 구현체로서, 로그를 전송하는 기능을 제공한다.
 */
public final class DefaultAuditLogger extends AuditLogger {

    /**
     * Every entry goes to the audit logger under this one tag.
     */
    private static final String TAG = "cynovio-iap";

    @NonNull
    private final com.cynovio.android.audit.AuditLogger logger;
    @NonNull
    private final OneStoreClient iapClient;

    /**
     * 생성자
     *
     * @param iapClient {@link OneStoreClient} 객체
     */
    DefaultAuditLogger(@NonNull OneStoreClient iapClient) {
        // Looks up the shared audit logger from the client's context and delegates to the
        // two-argument constructor.
        this(com.cynovio.android.audit.AuditLogger.getInstance(iapClient.getContext()), iapClient);
    }

    /**
     * 생성자
     *
     * @param cloudAuditLogger {@link com.cynovio.android.audit.AuditLogger} 객체
     * @param iapClient        {@link OneStoreClient} 객체
     */
    DefaultAuditLogger(@NonNull com.cynovio.android.audit.AuditLogger cloudAuditLogger, @NonNull OneStoreClient iapClient) {
        logger = cloudAuditLogger;
        this.iapClient = iapClient;
    }

    /**
     * Merge order is request params first, then error info, user info, action, task and finally
     * client info, so a client key such as appKey replaces any same-named key from the earlier
     * maps. With no AuditParams and no exception, the payload still carries userID, action, task
     * and the four client keys.
     */
    private void writeLog(@NonNull LogLevel logLevel, @NonNull String taskName, @NonNull String actionName,
                          @NonNull String message, @Nullable String userId, @Nullable IapException e,
                          @Nullable AuditParams auditParams) {
        Map<String, Object> payload = new HashMap<>();

        payload.putAll(requestParams(auditParams));
        payload.putAll(errorInfo(e));
        payload.putAll(userInfo(userId));
        payload.put("action", actionName);
        payload.put("task", taskName);
        payload.putAll(clientInfo(iapClient));

        // The cast holds because payload was created as a HashMap above.
        logger.log(TAG, logLevel, message, (HashMap<String, Object>) payload);
    }

    @NonNull
    static Map<String, Object> clientInfo(@NonNull OneStoreClient iapClient) {
        Map<String, Object> clientInfo = new HashMap<>();

        clientInfo.put("appKey", iapClient.getAppKey());
        clientInfo.put("serviceZone", iapClient.getServiceZone().name());
        // The storeCode entry is filled from the client's getUserId(), separately from the userID
        // key that userInfo writes.
        clientInfo.put("storeCode", iapClient.getUserId());
        clientInfo.put(AuditParamKeys.BILLING_API_VERSION, iapClient.getBillingApiVersion());

        return clientInfo;
    }

    @NonNull
    static Map<String, Object> userInfo(@Nullable String userId) {
        Map<String, Object> userInfo = new HashMap<>();

        // A null user id is written as an empty string, so the userID key is always present.
        userInfo.put("userID", TextUtil.emptyStringIfNull(userId));

        return userInfo;
    }

    @NonNull
    static Map<String, Object> errorInfo(@Nullable IapException e) {
        // Returns an empty map for a null exception, which is the case for every debug log.
        Map<String, Object> errorInfo = new HashMap<>();

        if (e != null) {
            IapResult iapResult = e.getResult();

            errorInfo.put("errorCode", iapResult.getCode());
            errorInfo.put("errorMessage", iapResult.getMessage());
            errorInfo.put("txtStackTrace", Log.getStackTraceString(e));

            // Defaults to SDK. It switches to MOBILL only when the result's cause is a
            // MobillException, which also adds that exception's detail code and message.
            String source = "SDK";

            Throwable cause = iapResult.getCause();
            if (cause instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) cause).getResult();

                errorInfo.put("detailErrorCode", mobillResult.getCode());
                errorInfo.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));

                source = "MOBILL";
            }

            errorInfo.put("source", source);
        }

        return errorInfo;
    }

    /**
     * Collects the optional request values. A null AuditParams yields an empty map, and each list
     * or string key is added only when its value is non-null.
     */
    @NonNull
    private static Map<String, Object> requestParams(@Nullable AuditParams auditParams) {
        Map<String, Object> requestParams = new HashMap<>();

        if (auditParams != null) {
            // Order matters because the purchase, reservation and product maps share the
            // productType and productID keys, so later maps overwrite earlier ones. For example,
            // purchase productID A, product productID B and an explicit productId C end as
            // productID C.
            requestParams.putAll(purchaseInfo(auditParams.getPurchase()));
            requestParams.putAll(reservationInfo(auditParams.getReservation()));
            requestParams.putAll(productInfo(auditParams.getProduct()));

            String productId = auditParams.getProductId();
            if (productId != null) {
                requestParams.put("productID", productId);
            }

            String productDetails = productDetailsToJson(auditParams.getProductDetails());
            if (productDetails != null) {
                requestParams.put("products", productDetails);
            }

            String invalidProducts = productsToJson(auditParams.getInvalidProducts());
            if (invalidProducts != null) {
                requestParams.put("invalidProducts", invalidProducts);
            }

            String purchases = purchasesToJson(auditParams.getPurchases());
            if (purchases != null) {
                requestParams.put("txtPurchases", purchases);
            }

            String accessToken = auditParams.getAccessToken();
            if (accessToken != null) {
                requestParams.put(AuditParamKeys.ACCESS_TOKEN, accessToken);
            }

            String purchaseResultUrl = auditParams.getPurchaseResultUrl();
            if (purchaseResultUrl != null) {
                requestParams.put(AuditParamKeys.PURCHASE_RESULT_URL, purchaseResultUrl);
            }
        }

        return requestParams;
    }

    @NonNull
    static Map<String, Object> productInfo(@Nullable IapProduct iapProduct) {
        Map<String, Object> productInfo = new HashMap<>();

        if (iapProduct != null) {
            productInfo.put("productType", iapProduct.getProductType());
            productInfo.put("productID", iapProduct.getProductId());
            productInfo.put("productSeq", iapProduct.getProductSequence());
            productInfo.put("productActivated", iapProduct.isActivated());
        }

        return productInfo;
    }

    /**
     * Reservation keys go in after purchaseInfo, so a reservation's paymentSeq replaces a
     * purchase's paymentSeq when both are given.
     */
    @NonNull
    static Map<String, Object> reservationInfo(@Nullable IapReservation iapReservation) {
        Map<String, Object> reservationInfo = new HashMap<>();

        if (iapReservation != null) {
            reservationInfo.put("productType", iapReservation.getProductType());
            reservationInfo.put("productID", iapReservation.getProductId());
            reservationInfo.put("paymentSeq", iapReservation.getPaymentSeq());
            reservationInfo.put("txtReservation", TextUtil.emptyStringIfNull(iapReservation.toJsonPrettyString()));
        }

        return reservationInfo;
    }

    @NonNull
    static Map<String, Object> purchaseInfo(@Nullable IapPurchase iapPurchase) {
        Map<String, Object> purchaseInfo = new HashMap<>();

        if (iapPurchase != null) {
            purchaseInfo.put("productType", iapPurchase.getProductType());
            purchaseInfo.put("productID", iapPurchase.getProductId());
            purchaseInfo.put("productSeq", iapPurchase.getProductSeq());
            purchaseInfo.put("paymentID", TextUtil.emptyStringIfNull(iapPurchase.getPaymentId()));
            purchaseInfo.put("paymentSeq", iapPurchase.getPaymentSequence());
            purchaseInfo.put("txtPurchase", TextUtil.emptyStringIfNull(iapPurchase.toJsonPrettyString()));
        }

        return purchaseInfo;
    }

    /**
     * Returns null for a null list, so the caller omits txtPurchases; an empty list gives "[]".
     * Each element keeps only productId, paymentId and originalPaymentId, and putOpt drops any of
     * them that is null.
     */
    @Nullable
    static String purchasesToJson(@Nullable List<IapPurchase> iapPurchases) {
        if (iapPurchases == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();

            for (IapPurchase purchase : iapPurchases) {
                JSONObject obj = new JSONObject();

                obj.putOpt("productId", purchase.getProductId());
                obj.putOpt("paymentId", purchase.getPaymentId());
                obj.putOpt("originalPaymentId", purchase.getOriginalPaymentId());

                array.put(obj);
            }

            return array.toString();
        } catch (JSONException e) {
            // On a JSON error the exception message is returned and logged in place of the array,
            // so the JSONException does not reach the caller.
            return e.getMessage();
        }
    }

    @Nullable
    static String productDetailsToJson(@Nullable List<IapProductDetails> iapProductDetailsList) {
        if (iapProductDetailsList == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();

            // Each element is cast to IapProduct and written with productToJson, so product
            // details log the same three fields as invalid products.
            for (Iterator<?> iterator = iapProductDetailsList.iterator(); iterator.hasNext(); ) {
                IapProduct product = (IapProduct) iterator.next();
                array.put(productToJson(product));
            }

            return array.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Nullable
    static String productsToJson(@Nullable List<IapProduct> iapProductList) {
        if (iapProductList == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();

            for (IapProduct product : iapProductList) {
                array.put(productToJson(product));
            }

            return array.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * Shared by both product list serializers; putOpt leaves out any key whose value is null.
     */
    @NonNull
    private static JSONObject productToJson(@NonNull IapProduct iapProduct) throws JSONException {
        JSONObject productObj = new JSONObject();

        productObj.putOpt("productType", iapProduct.getProductType());
        productObj.putOpt("productSeq", iapProduct.getProductSequence());
        productObj.putOpt("productId", iapProduct.getProductId());

        return productObj;
    }

    @Override
    public void logDebug(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                         @Nullable String userId) {
        // Same as the five-argument form, with no extra params.
        logDebug(taskName, actionName, message, userId, null);
    }

    @Override
    public void logDebug(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                         @Nullable String userId, @Nullable AuditParams auditParams) {
        // Debug logs pass no exception, so errorInfo adds nothing to the payload.
        writeLog(LogLevel.DEBUG, taskName, actionName, message, userId, null, auditParams);
    }

    @Override
    public void logError(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                         @Nullable String userId, @NonNull IapException e) {
        // Delegates with null params, so only the error, user, action, task and client keys are
        // sent.
        logError(taskName, actionName, message, userId, e, null);
    }

    @Override
    public void logError(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                         @Nullable String userId, @NonNull IapException e,
                         @Nullable AuditParams auditParams) {
        // Logs at ERROR level with the exception, so errorCode, errorMessage, txtStackTrace and
        // source are added to the payload.
        writeLog(LogLevel.ERROR, taskName, actionName, message, userId, e, auditParams);
    }

}
