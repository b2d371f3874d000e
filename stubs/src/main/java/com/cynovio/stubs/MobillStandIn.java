package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in: the mobill billing server (the IAP server, API v2) that the SDK's MobillClient calls.
 * It keeps, in memory, the apps and their products per app key, the reservations and the
 * purchases, and answers the client's calls in the shapes its response classes read. It refuses a
 * request whose signature (X-NHN-TCIAP-Signature) does not match. It answers unpaid: a receipt is
 * verified only after a test's own call has set it paid with {@link #setPaid(String)} (an Amazon
 * receipt by its receipt ID, a MyCard receipt by the auth code of its reservation). For the Amazon
 * store it also finds a reservation by receipt ID or by purchase flow key. A MyCard reservation
 * carries the auth code (marketToken) that starts the MyCard payment.
 */
public final class MobillStandIn extends StandInServer {

    private static final long SUBSCRIPTION_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(30);

    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> products = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> reservations = new ConcurrentHashMap<>();
    private final List<JSONObject> purchases = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Set<String> paidReceipts = ConcurrentHashMap.newKeySet();
    private final AtomicLong sequence = new AtomicLong(1000);

    public MobillStandIn() throws IOException {
        super("mobill");
    }

    /** Registers an app key for a package; a disabled app's product list is refused by the SDK. */
    public void putApp(String appKey, String packageName, boolean enabled) {
        apps.put(appKey, json("appSeq", sequence.incrementAndGet(), "appId", packageName,
                "appUsingStatus", enabled ? "USE" : "STOP"));
        products.put(appKey, new CopyOnWriteArrayList<>());
    }

    /**
     * Registers a product of an app (types: CONSUMABLE, NON_CONSUMABLE, AUTO_RENEWABLE, ...), with
     * extra fields as keys and values (e.g. "price", 4.99, "currency", "USD").
     */
    public void putProduct(String appKey, String productId, String productType, String productName,
                           boolean inUse, Object... extras) {
        Object[] fields = {"productId", productId, "productSeq", String.valueOf(sequence.incrementAndGet()),
                "productType", productType, "productName", productName, "usingStatus", inUse ? "USE" : "STOP"};
        Object[] all = Arrays.copyOf(fields, fields.length + extras.length);
        System.arraycopy(extras, 0, all, fields.length, extras.length);
        products.get(appKey).add(json(all));
    }

    /** A test's own call: the store has been paid for this receipt. */
    public void setPaid(String receipt) {
        paidReceipts.add(receipt);
    }

    /** The purchase events logged so far. */
    public List<JSONObject> events() {
        return events;
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException {
        String appKey = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-AppKey");
        String requested = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-Requested");
        String signature = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-Signature");
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (appKey == null || requested == null || signature == null
                || !signature.equals(sign(post ? url + body : url, appKey, Long.parseLong(requested)))) {
            respond(exchange, 401, "");
            return;
        }
        try {
            JSONObject app = apps.get(appKey);
            if (app == null) {
                respond(exchange, 200, failure(9, "Unknown app key."));
                return;
            }
            JSONObject request = post ? new JSONObject(body) : new JSONObject();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Object result = answer(appKey, app, path, request, exchange.getRequestURI().getQuery());
            respond(exchange, 200, result instanceof String ? (String) result
                    : ok().putOpt("result", result).toString());
        } catch (JSONException e) {
            respond(exchange, 200, failure(1100, e.getMessage()));
        }
    }

    /** The result of the call, or a failure answer (a String). */
    private Object answer(String appKey, JSONObject app, String[] path, JSONObject request, String query)
            throws JSONException {
        if (path.length == 4 && "products".equals(path[2])) {
            JSONArray list = new JSONArray();
            for (JSONObject product : products.get(appKey)) {
                if (!"target=USE".equals(query) || "USE".equals(product.getString("usingStatus"))) {
                    list.put(product);
                }
            }
            return new JSONObject(app.toString()).put("productList", list);
        }
        if ((path.length == 4 || path.length == 5 && "external".equals(path[4])) && "reserve".equals(path[2])) {
            JSONObject product = product(appKey, request.getString("productId"));
            if (product == null) {
                return failure(1100, "Unregistered product.");
            }
            String paymentSeq = String.valueOf(sequence.incrementAndGet());
            JSONObject reservation = json("productId", product.getString("productId"), "marketId", path[3],
                    "appId", app.getString("appId"), "paymentSeq", paymentSeq,
                    "userKey", request.getString("userKey"), "registerTimeMillis", System.currentTimeMillis(),
                    "accessToken", "token-" + paymentSeq);
            reservation.put("price", request.opt("price")).put("currency", request.opt("currency"))
                    .put("developerPayload", request.opt("developerPayload"));
            reservation.putOpt("marketAddInfo", request.opt("marketAddInfo"));
            if ("MYCARD".equals(path[3])) { // the auth code that starts the MyCard payment
                reservation.put("marketToken", "auth-" + paymentSeq);
            }
            reservations.put(paymentSeq, reservation);
            return json("marketToken", reservation.opt("marketToken"), "productId", reservation.get("productId"), "marketId", path[3], "appId",
                    reservation.get("appId"), "paymentSeq", paymentSeq, "userKey", reservation.get("userKey"),
                    "registerTimeMillis", reservation.get("registerTimeMillis"), "accessToken",
                    reservation.get("accessToken"));
        }
        if (path.length == 4 && "verify".equals(path[2]) && "MYCARD".equals(path[3])) {
            // A MyCard receipt is the payment's result: its reservation is the one of the access
            // token and auth code sent, and it is paid when that auth code is.
            for (JSONObject reservation : reservations.values()) {
                if (reservation.getString("accessToken").equals(request.optString("accessToken"))
                        && reservation.optString("marketToken").equals(request.optString("marketToken"))) {
                    JSONObject paid = new JSONObject(request.getString("receipt"));
                    reservation.put("price", paid.opt("amount")).put("currency", paid.opt("currency"));
                    request.put("productId", reservation.getString("productId"))
                            .put("paymentSeq", reservation.getString("paymentSeq"))
                            .put("receipt", reservation.getString("marketToken"));
                }
            }
        }
        if (path.length == 4 && ("verify".equals(path[2]) || "payment".equals(path[2]))) {
            JSONObject reservation = "verify".equals(path[2])
                    ? reservations.get(request.optString("paymentSeq")) : null;
            JSONObject product = product(appKey, request.getString("productId"));
            if (product == null || ("verify".equals(path[2]) && (reservation == null
                    || !request.getString("productId").equals(reservation.getString("productId"))))) {
                return failure(1100, "Unknown reservation or product.");
            }
            String receipt = request.getString("receipt");
            if ("AMAZON".equals(path[3])) { // an Amazon receipt is checked by its receipt ID
                receipt = new JSONObject(receipt).getString("receiptId");
            }
            if (!paidReceipts.contains(receipt)) {
                return failure(1106, "The store holds no paid purchase for this receipt.");
            }
            for (JSONObject purchase : purchases) {
                if (receipt.equals(purchase.getString("receipt"))) {
                    return publicPurchase(purchase);
                }
            }
            String paymentSeq = reservation != null ? reservation.getString("paymentSeq")
                    : String.valueOf(sequence.incrementAndGet());
            JSONObject source = reservation != null ? reservation : request;
            long now = System.currentTimeMillis();
            JSONObject purchase = json("channel", "GF", "appId", app.getString("appId"), "marketId", path[3],
                    "userId", reservation != null ? reservation.getString("userKey") : request.getString("userKey"),
                    "paymentSeq", paymentSeq, "productId", product.getString("productId"),
                    "productSeq", product.getString("productSeq"), "productType", product.getString("productType"),
                    "paymentId", "order-" + paymentSeq, "originalPaymentId", "order-" + paymentSeq,
                    "accessToken", reservation != null ? reservation.getString("accessToken") : "token-" + paymentSeq,
                    "price", source.opt("price"), "currency", source.opt("currency"),
                    "purchaseTimeMillis", now, "developerPayload", source.opt("developerPayload"));
            if (product.getString("productType").contains("AUTO_RENEWABLE")) {
                purchase.put("expiryTimeMillis", now + SUBSCRIPTION_PERIOD_MILLIS);
            }
            purchase.put("receipt", receipt).put("appKey", appKey).put("consumed", false).put("status", "VERIFIED");
            purchases.add(purchase);
            return publicPurchase(purchase);
        }
        if (path.length == 4 && ("consumable2".equals(path[3]) || "activePurchaseList".equals(path[3])
                || "userSubscriptions".equals(path[3]))) {
            JSONArray markets = request.optJSONArray("marketIds");
            String market = markets != null ? markets.getString(0) : request.optString("marketId", null);
            JSONArray list = new JSONArray();
            for (JSONObject purchase : purchases) {
                String type = purchase.getString("productType");
                boolean wanted;
                if ("consumable2".equals(path[3])) {
                    wanted = "CONSUMABLE".equals(type) && !purchase.getBoolean("consumed");
                } else if ("activePurchaseList".equals(path[3])) {
                    wanted = !"CONSUMABLE".equals(type) && !expired(purchase);
                } else {
                    wanted = type.contains("AUTO_RENEWABLE")
                            && (request.optBoolean("includeExpired") || !expired(purchase));
                }
                if (wanted && appKey.equals(purchase.getString("appKey"))
                        && request.getString("userKey").equals(purchase.getString("userId"))
                        && (market == null || market.equals(purchase.getString("marketId")))) {
                    JSONObject item = publicPurchase(purchase);
                    if ("userSubscriptions".equals(path[3])) {
                        item.put("referenceStatus", expired(purchase) ? "EXPIRED" : "PURCHASED");
                    }
                    list.put(item);
                }
            }
            return list;
        }
        if ("consume".equals(path[path.length - 1]) || "change".equals(path[path.length - 1])) {
            for (JSONObject purchase : purchases) {
                if (appKey.equals(purchase.getString("appKey"))
                        && request.getString("accessToken").equals(purchase.getString("accessToken"))) {
                    if ("change".equals(path[path.length - 1])) {
                        purchase.put("status", request.getString("status"));
                        return null;
                    }
                    if (!request.getString("paymentSeq").equals(purchase.getString("paymentSeq"))) {
                        break;
                    }
                    if (purchase.getBoolean("consumed")) {
                        return failure(5024, "Already consumed.");
                    }
                    purchase.put("consumed", true);
                    return null;
                }
            }
            return failure(1100, "Unknown purchase.");
        }
        if (path.length == 4 && path[3].matches("get-(last-)?reserved")) {
            return reserved(appKey, request, "get-reserved".equals(path[3]));
        }
        if ("write".equals(path[path.length - 1])) {
            events.add(request.put("appKey", appKey));
            return null;
        }
        return failure(1100, "Unknown call: " + String.join("/", path));
    }

    /**
     * An Amazon reservation: the one of the purchase verified with a receipt ID (byReceipt), or else
     * the latest one of a product reserved under a purchase flow key before the purchase time.
     */
    private JSONObject reserved(String appKey, JSONObject request, boolean byReceipt) throws JSONException {
        JSONObject found = null;
        if (byReceipt) {
            for (JSONObject purchase : purchases) {
                if (appKey.equals(purchase.getString("appKey"))
                        && request.getString("paymentId").equals(purchase.getString("receipt"))) {
                    found = reservations.get(purchase.getString("paymentSeq"));
                }
            }
        } else {
            for (JSONObject reservation : reservations.values()) {
                String info = reservation.optString("marketAddInfo", null);
                if (info != null && request.getString("productId").equals(reservation.getString("productId"))
                        && request.getString("marketId").equals(reservation.getString("marketId"))
                        && request.getString("purchaseFlowKey").equals(new JSONObject(info).optString("purchaseFlowKey"))
                        && reservation.getLong("registerTimeMillis") <= request.getLong("purchaseTimeMillis")
                        && (found == null || reservation.getLong("registerTimeMillis") > found.getLong("registerTimeMillis"))) {
                    found = reservation;
                }
            }
        }
        JSONObject result = new JSONObject().put("hasReserved", found != null);
        return found == null ? result : result.put("reserveInfo", json("productId", found.get("productId"),
                "marketId", found.get("marketId"), "appId", found.get("appId"), "paymentSeq", found.get("paymentSeq"),
                "userKey", found.get("userKey"), "registerTimeMillis", found.get("registerTimeMillis"),
                "accessToken", found.get("accessToken")));
    }

    private JSONObject product(String appKey, String productId) throws JSONException {
        for (JSONObject product : products.get(appKey)) {
            if (product.getString("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private static boolean expired(JSONObject purchase) {
        return purchase.has("expiryTimeMillis")
                && purchase.optLong("expiryTimeMillis") < System.currentTimeMillis();
    }

    /** The purchase as the server shows it, without the stand-in's own bookkeeping. */
    private static JSONObject publicPurchase(JSONObject purchase) throws JSONException {
        JSONObject copy = new JSONObject(purchase.toString());
        copy.remove("receipt");
        copy.remove("appKey");
        copy.remove("consumed");
        copy.remove("status");
        return copy;
    }

    private static String failure(int code, String message) {
        return header(false, code, message).toString();
    }

    /**
     * The signature the client sends: HMAC-SHA256 (Base64) of the URL, followed by the body for a
     * POST, keyed by the app key, the request time and the sum of its UTC hour, minute and second,
     * rotated by |day - hour| places (left when the minute is below the second, else right).
     */
    static String sign(String data, String appKey, long time) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time);
        int hour = utc.get(Calendar.HOUR_OF_DAY);
        int minute = utc.get(Calendar.MINUTE);
        int second = utc.get(Calendar.SECOND);
        String key = appKey + time + (hour + minute + second);
        int shift = Math.abs(utc.get(Calendar.DAY_OF_MONTH) - hour) % key.length();
        int cut = minute < second ? shift : (key.length() - shift) % key.length();
        key = key.substring(cut) + key.substring(0, cut);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
