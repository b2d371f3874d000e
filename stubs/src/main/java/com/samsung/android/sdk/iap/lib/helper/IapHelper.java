package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in: the Samsung In-App Purchase SDK's IapHelper (Galaxy Store billing on the device). The
 * store's products and the purchases the user owns are held in memory for the process. A payment
 * ends cancelled (code 1) unless a test's own call {@link #setPaid(String)} has paid for that
 * item; a paid purchase is owned until it is consumed. In OPERATION_MODE_TEST_FAILURE every
 * request fails. Queries answer at once; the payment answers later on the main thread, as the
 * store's payment screen does.
 */
public class IapHelper {
    private static final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> owned = new ConcurrentHashMap<>();
    private static final Set<String> consumed = ConcurrentHashMap.newKeySet();
    private static final Set<String> paidItems = ConcurrentHashMap.newKeySet();
    private static final AtomicLong sequence = new AtomicLong(1000);
    private static IapHelper instance;

    private HelperDefine.OperationMode operationMode;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Registers a product of the store (type "item" or "subscription"). */
    public static void putProduct(String itemId, String itemName, double price, String currencyCode,
                                  String type, boolean consumable) {
        products.put(itemId, json("{}", "mItemId", itemId, "mItemName", itemName, "mItemPrice", price,
                "mItemPriceString", currencyCode + " " + price, "mCurrencyUnit", currencyCode,
                "mCurrencyCode", currencyCode, "mItemDesc", itemName, "mType", type,
                "mConsumableYN", consumable ? "Y" : "N"));
    }

    /** A test's own call: the next payment for this item is paid. */
    public static void setPaid(String itemId) {
        paidItems.add(itemId);
    }

    /** The purchases the user owns now. */
    public static List<OwnedProductVo> ownedItems() {
        List<OwnedProductVo> list = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            list.add(new OwnedProductVo(purchase.toString()));
        }
        return list;
    }

    public void setOperationMode(HelperDefine.OperationMode operationMode) {
        this.operationMode = operationMode;
    }

    public void setShowErrorDialog(boolean showErrorDialog) {
        // No dialog is shown here.
    }

    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        if (failing()) {
            listener.onGetProducts(failure(), null);
            return;
        }
        ArrayList<ProductVo> list = new ArrayList<>();
        for (JSONObject product : products.values()) {
            if (itemIds.isEmpty() || Arrays.asList(itemIds.split(",")).contains(product.optString("mItemId"))) {
                list.add(new ProductVo(product.toString()));
            }
        }
        listener.onGetProducts(new ErrorVo(0, ""), list);
    }

    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        if (failing()) {
            listener.onGetOwnedProducts(failure(), null);
            return true;
        }
        ArrayList<OwnedProductVo> list = new ArrayList<>();
        for (OwnedProductVo purchase : ownedItems()) {
            if ("all".equals(productType) || productType.equals(purchase.getType())) {
                list.add(purchase);
            }
        }
        listener.onGetOwnedProducts(new ErrorVo(0, ""), list);
        return true;
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                                final OnPaymentListener listener) {
        JSONObject product = products.get(itemId);
        final ErrorVo error;
        PurchaseVo purchaseVo = null;
        if (failing()) {
            error = failure();
        } else if (product == null) {
            error = new ErrorVo(-1005, "Item does not exist.");
        } else if (!paidItems.remove(itemId)) {
            error = new ErrorVo(1, "Payment is cancelled.");
        } else {
            long n = sequence.incrementAndGet();
            JSONObject purchase = json(product.toString(), "mPaymentId", "TPMT" + n, "mPurchaseId",
                    "purchase-" + n, "mOrderId", "S" + n, "mPurchaseDate",
                    String.valueOf(System.currentTimeMillis()), "mPassThroughParam", passThroughParam);
            owned.put("purchase-" + n, purchase);
            error = new ErrorVo(0, "");
            purchaseVo = new PurchaseVo(purchase.toString());
        }
        final PurchaseVo result = purchaseVo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(error, result);
            }
        });
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        if (failing()) {
            listener.onConsumePurchasedItems(failure(), null);
            return true;
        }
        ArrayList<ConsumeVo> list = new ArrayList<>();
        for (String purchaseId : purchaseIds.split(",")) {
            JSONObject purchase = owned.get(purchaseId);
            if (purchase == null) {
                list.add(consumed.contains(purchaseId) ? new ConsumeVo(4, "Already consumed.")
                        : new ConsumeVo(1, "Invalid purchase ID."));
            } else if (!"Y".equals(purchase.optString("mConsumableYN"))) {
                list.add(new ConsumeVo(3, "Not a consumable item."));
            } else {
                owned.remove(purchaseId);
                consumed.add(purchaseId);
                list.add(new ConsumeVo(0, "Success."));
            }
        }
        listener.onConsumePurchasedItems(new ErrorVo(0, ""), list);
        return true;
    }

    public void dispose() {
        synchronized (IapHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private boolean failing() {
        return operationMode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;
    }

    private static ErrorVo failure() {
        return new ErrorVo(-1002, "The request failed (OPERATION_MODE_TEST_FAILURE).");
    }

    private static JSONObject json(String base, Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject(base);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
