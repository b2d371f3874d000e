/*
 * Turns billing events into audit records for the shared AuditLogger. Each log overload goes
 * through write, which merges the client details, the user id, optional error details and optional
 * AuditParams into one flat map and logs it under a fixed tag. Overloads that take an IapException
 * log at ERROR level, and the others log at DEBUG. Lists of products, purchases and history are
 * stored as JSON text rather than as objects. The OneStoreClient passed in must also be an
 * IapClient, because the constructor and buildClientInfo cast it.
 */
package com.cynovio.android.iap.onestore.v16.audit;

import static com.cynovio.android.util.TextUtil.emptyStringIfNull;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.OneStoreClient.Purchase;
import com.cynovio.android.iap.onestore.v16.billing.BillingException;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.iap.onestore.v16.util.ResponseJson;
import com.cynovio.android.logger.LogLevel;
import com.skplanet.dodo.pdu.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default implement of {@link IapAuditLogger}.
 */
public final class DefaultIapAuditLogger extends IapAuditLogger {

    /**
     * Every record from this class carries this tag, whatever its task or action.
     */
    private static final String LOG_TAG = "cynovio-iap";

    @NonNull
    private final AuditLogger logger;

    @NonNull
    private final OneStoreClient client;

    /**
     * Takes the shared AuditLogger for the client's context, so the client must implement
     * IapClient or the cast throws ClassCastException.
     */
    DefaultIapAuditLogger(@NonNull OneStoreClient client) {
        this(AuditLogger.getInstance(((IapClient)client).getContext()), client);
    }

    DefaultIapAuditLogger(@NonNull AuditLogger logger, @NonNull OneStoreClient client) {
        this.logger = logger;
        this.client = client;
    }

    /**
     * Merge order decides which value wins when keys repeat. Params go in first, then error, user,
     * action, task and client info, so a later map overwrites an earlier one. For example, client
     * info always sets the billing API version, whatever the params hold.
     */
    private void write(@NonNull LogLevel level, @NonNull String task, @NonNull String action, @NonNull String message,
                       @Nullable String userId, @Nullable IapException exception, @Nullable AuditParams params) {
        Map<String, Object> infoMap = new HashMap<>(buildParamsInfo(params));
        infoMap.putAll(buildExceptionInfo(exception));
        infoMap.putAll(buildUserInfo(userId));
        infoMap.put("action", action);
        infoMap.put("task", task);
        infoMap.putAll(buildClientInfo(client));
        logger.log(LOG_TAG, level, message, infoMap);
    }

    /**
     * Reads app key, service zone and store code through the IapClient view. The service zone is
     * stored by its enum constant name, not the object.
     */
    @NonNull
    static Map<String, Object> buildClientInfo(@NonNull OneStoreClient client) {
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", ((IapClient)client).getAppKey());
        map.put("serviceZone", ((IapClient)client).getServiceZone().name());
        map.put("storeCode", ((IapClient)client).getStoreCode());
        map.put(AuditParamKeys.KEY_BILLING_API_VERSION, client.getBillingClientVersion());
        return map;
    }

    @NonNull
    static Map<String, Object> buildUserInfo(@Nullable String userId) {
        Map<String, Object> map = new HashMap<>();
        // The key is always present and holds an empty string when no user is known, so every
        // record has the same user field.
        map.put("userID", emptyStringIfNull(userId));
        return map;
    }

    @NonNull
    static Map<String, Object> buildExceptionInfo(@Nullable IapException error) {
        Map<String, Object> map = new HashMap<>();
        if (error == null) {
            return map;
        }
        final IapResult result = error.getResult();
        map.put("errorCode", result.getCode());
        map.put("errorMessage", result.getMessage());
        map.put("txtStackTrace", Log.getStackTraceString(error));

        // The source stays SDK unless the result's cause is one of the two recognised billing
        // exceptions. Any other cause, or no cause, adds no detail error keys.
        String source = "SDK";
        Throwable cause = result.getCause();
        if (cause != null) {
            if (cause instanceof MobillException) {
                final MobillResult mobillResult = ((MobillException)cause).getResult();
                map.put("detailErrorCode", mobillResult.getCode());
                map.put("detailErrorMessage", emptyStringIfNull(mobillResult.getMessage()));
                source = "MOBILL";
            } else if (cause instanceof BillingException) {
                // The ONE store response may have no result block, in which case both detail
                // fields become empty strings instead of null.
                final Response.Result billingResult = ((BillingException)cause).getResponse().result;
                map.put("detailErrorCode", billingResult == null ? "" : emptyStringIfNull(billingResult.code));
                map.put("detailErrorMessage", billingResult == null ? "" : emptyStringIfNull(billingResult.message));
                source = "ONESTORE";
            }
        }
        map.put("source", source);

        return map;
    }

    @NonNull
    private static Map<String, Object> buildParamsInfo(@Nullable AuditParams params) {
        Map<String, Object> map = new HashMap<>();
        if (params == null) {
            return map;
        }

        map.putAll(buildPurchaseInfo(params.getIapPurchase()));
        map.putAll(buildReceiptInfo(params.getPurchase()));
        map.putAll(buildReservationInfo(params.getIapReservation()));
        map.putAll(buildProductInfo(params.getIapProduct()));

        // txt is reused for each list, and a key is added only when its serializer returns
        // non-null text, which happens only for a non-null list (and, for history, a non-null JSON
        // array).
        String txt;
        final String productId = params.getProductId();
        if (productId != null) {
            map.put("productID", productId);
        }

        final List<String> productIdList = params.getProductIds();
        if (productIdList != null) {
            // The id list goes in as the List object itself, unlike the other lists, which are
            // converted to JSON text.
            map.put(AuditParamKeys.KEY_PRODUCT_IDS, productIdList);
        }

        txt = productDetailsToJson(params.getValidIapProducts());
        if (txt != null) {
            map.put("products", txt);
        }

        txt = productsToJson(params.getInvalidIapProducts());
        if (txt != null) {
            map.put("invalidProducts", txt);
        }

        txt = purchasesToJson(params.getIapPurchases());
        if (txt != null) {
            map.put("txtPurchases", txt);
        }

        txt = purchaseHistoryToJson(params.getPurchaseHistory());
        if (txt != null) {
            map.put("txtPurchaseHistory", txt);
        }

        return map;
    }

    @NonNull
    static Map<String, Object> buildProductInfo(@Nullable IapProduct product) {
        Map<String, Object> map = new HashMap<>();
        if (product == null) {
            return map;
        }
        map.put("productType", product.getProductType());
        map.put("productID", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        // Stores the activation flag as a Boolean.
        map.put("productActivated", product.isActivated()); // Product is available or not	true, false
        return map;
    }

    @NonNull
    static Map<String, Object> buildReservationInfo(@Nullable IapReservation reservation) {
        Map<String, Object> map = new HashMap<>();
        if (reservation == null) {
            return map;
        }
        map.put("productType", reservation.getProductType());
        map.put("productID", reservation.getProductId());
        map.put("paymentSeq", reservation.getPaymentSeq());
        // The pretty JSON text is stored as an empty string if the reservation returns null.
        map.put("txtReservation", emptyStringIfNull(reservation.toJsonPrettyString()));
        return map;
    }

    @NonNull
    static Map<String, Object> buildPurchaseInfo(@Nullable IapPurchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (purchase == null) {
            return map;
        }
        map.put("productType", purchase.getProductType());
        map.put("productID", purchase.getProductId());
        map.put("productSeq", purchase.getProductSeq());
        map.put("paymentID", emptyStringIfNull(purchase.getPaymentId()));
        map.put("paymentSeq", purchase.getPaymentSequence());
        // The promotion flag is worked out by the helper from the purchase, not read as a stored
        // field.
        map.put("isPromotion", OneStoreIapHelper.isPromo(purchase));
        map.put("txtPurchase", emptyStringIfNull(purchase.toJsonPrettyString()));

        return map;
    }

    @NonNull
    static Map<String, Object> buildReceiptInfo(@Nullable Purchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (purchase == null) {
            return map;
        }

        map.put("productID", purchase.getProductId());
        map.put("paymentID", purchase.getTxId());

        String receipt = null;
        try {
            final JSONObject purchaseData = purchase.getPurchaseData();
            if (purchaseData != null) {
                receipt = purchaseData.toString(2);
            }
        } catch (Exception e) {
            // If reading or formatting the purchase data fails, the exception message is logged as
            // the receipt text, so the audit record is still written. Null purchase data or a null
            // message ends up as an empty string.
            receipt = e.getMessage();
        }

        map.put("txtReceipt", emptyStringIfNull(receipt));

        return map;
    }

    @Nullable
    static String purchasesToJson(@Nullable List<IapPurchase> purchases) {
        if (purchases == null) {
            return null;
        }
        try {
            final JSONArray json = new JSONArray();
            for (IapPurchase purchase : purchases) {
                JSONObject jsonObj = new JSONObject();

                jsonObj.putOpt("productId", purchase.getProductId());
                jsonObj.putOpt("paymentId", purchase.getPaymentId());
                jsonObj.putOpt("originalPaymentId", purchase.getOriginalPaymentId());

                json.put(jsonObj);
            }
            return json.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Nullable
    static String productDetailsToJson(@Nullable List<IapProductDetails> products) {
        if (products == null) {
            return null;
        }
        try {
            final JSONArray json = new JSONArray();
            for (IapProduct product : products) {
                json.put(productToJson(product));
            }
            return json.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Nullable
    static String productsToJson(@Nullable List<IapProduct> products) {
        if (products == null) {
            return null;
        }
        try {
            final JSONArray json = new JSONArray();
            for (IapProduct product : products) {
                json.put(productToJson(product));
            }
            return json.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Nullable
    static String purchaseHistoryToJson(@Nullable List<Response.Product> products) {
        if (products == null) {
            return null;
        }
        final JSONArray json = ResponseJson.productsToJson(products);
        return json == null ? null : json.toString();
    }

    @NonNull
    private static JSONObject productToJson(@NonNull IapProduct product) throws JSONException {
        final JSONObject json = new JSONObject();
        json.putOpt("productType", product.getProductType());
        json.putOpt("productSeq", product.getProductSequence());
        json.putOpt("productId", product.getProductId());
        return json;
    }

    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId) {
        // The cast picks the AuditParams overload over the IapException one, which a bare null
        // would make ambiguous.
        log(task, action, message, userId, (AuditParams)null);
    }

    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId,
                    @Nullable AuditParams params) {
        write(LogLevel.DEBUG, task, action, message, userId, null, params);
    }

    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId,
                    @NonNull IapException error) {
        // Passes null params to the six-argument overload, which writes the record at ERROR level.
        log(task, action, message, userId, error, null);
    }

    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId,
                    @NonNull IapException error, @Nullable AuditParams params) {
        write(LogLevel.ERROR, task, action, message, userId, error, params);
    }
}
