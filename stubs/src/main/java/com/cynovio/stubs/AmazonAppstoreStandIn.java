package com.cynovio.stubs;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: the Amazon Appstore on the device, which the stand-in of the Amazon Appstore SDK
 * (com.amazon.device.iap.PurchasingService) asks. It keeps in memory the signed-in user, the
 * catalogue and the receipts. A purchase ends unpaid (FAILED, as when the user cancels) unless a
 * test's own call {@link #payNextPurchase} has paid for it; notifyFulfillment marks its receipt
 * fulfilled, and a fulfilled receipt no longer comes back in the purchase updates.
 */
public final class AmazonAppstoreStandIn {

    private static volatile UserData user = new UserData("amazon-user-1", "US");
    private static final Map<String, Product> catalogue = new ConcurrentHashMap<>();
    private static final Map<String, String> paidNext = new ConcurrentHashMap<>();
    private static final List<Receipt> receipts = new CopyOnWriteArrayList<>();
    private static final Set<String> fulfilled = ConcurrentHashMap.newKeySet();

    private AmazonAppstoreStandIn() {
    }

    /** The user signed in to the store; null when nobody is. */
    public static void setUser(String userId, String marketplace) {
        user = userId != null ? new UserData(userId, marketplace) : null;
    }

    /** Adds a product to the catalogue, with its localized price (e.g. "$0.99"). */
    public static void putProduct(String sku, ProductType type, String title, String price) {
        catalogue.put(sku, new Product(sku, type, title, price));
    }

    /** A test's own call: the user pays for the next purchase of this SKU, under this receipt id. */
    public static void payNextPurchase(String sku, String receiptId) {
        paidNext.put(sku, receiptId);
    }

    /** A test's own call: the store holds a paid purchase made outside the app's purchase flow. */
    public static void addReceipt(String sku, String receiptId) {
        receipts.add(new Receipt(receiptId, sku, catalogue.get(sku).getProductType(), new Date(), null));
    }

    public static boolean isFulfilled(String receiptId) {
        return fulfilled.contains(receiptId);
    }

    public static UserData userData() {
        return user;
    }

    public static Map<String, Product> products(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                found.put(sku, catalogue.get(sku));
            }
        }
        return found;
    }

    public static Set<String> unavailable(Set<String> skus) {
        Set<String> missing = new HashSet<>(skus);
        missing.removeAll(catalogue.keySet());
        return missing;
    }

    public static PurchaseResponse purchase(RequestId requestId, String sku) {
        Product product = catalogue.get(sku);
        if (product == null) {
            return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.INVALID_SKU, user, null);
        }
        String receiptId = paidNext.remove(sku);
        if (receiptId == null) {
            return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, user, null);
        }
        Receipt receipt = new Receipt(receiptId, sku, product.getProductType(), new Date(), null);
        receipts.add(receipt);
        return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, user, receipt);
    }

    /** The receipts not yet fulfilled, as getPurchaseUpdates gives them. */
    public static List<Receipt> unfulfilledReceipts() {
        List<Receipt> list = new ArrayList<>();
        for (Receipt receipt : receipts) {
            if (!fulfilled.contains(receipt.getReceiptId())) {
                list.add(receipt);
            }
        }
        return list;
    }

    public static void fulfill(String receiptId) {
        fulfilled.add(receiptId);
    }
}
