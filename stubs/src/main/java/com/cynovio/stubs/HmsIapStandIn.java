package com.cynovio.stubs;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the HMS IAP service of the device (HMS Core and AppGallery) behind
 * {@code Iap.getIapClient}. It keeps the products and the owned purchases in memory, signs each
 * purchase's data (SHA256withRSA, a key made per run) and consumes by purchase token. Its payment
 * screen is the resolution of createPurchaseIntent's status: the user cancels (60000) unless a
 * test's own call, {@link #setPaid(String)}, has paid the next purchase of that product.
 */
public final class HmsIapStandIn extends HuaweiApi implements IapClient {

    private static final Map<String, ProductInfo> products = new ConcurrentHashMap<>();
    /** purchase token → {purchase data, signature}, while owned (not consumed). */
    private static final Map<String, String[]> owned = new ConcurrentHashMap<>();
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();
    private static KeyPair keys;

    private final Context context;

    public HmsIapStandIn(Context context) {
        this.context = context;
    }

    /** Registers a product on sale (price type 0 consumable, 1 non-consumable, 2 subscription). */
    public static void putProduct(String productId, int priceType, String name, long microsPrice, String currency) {
        products.put(productId, new ProductInfo(productId, priceType, name, name, microsPrice, currency,
                String.format(Locale.US, "%s %.2f", currency, microsPrice / 1_000_000.0)));
    }

    /** A test's own call: the user pays the next purchase of this product. */
    public static void setPaid(String productId) {
        paid.add(productId);
    }

    @Override
    public int getKitSdkVersion() {
        return 60_000_300;
    }

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        return Tasks.fromResult(ok(new IsEnvReadyResult()));
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            ProductInfo product = products.get(productId);
            if (product != null && product.getPriceType() == req.getPriceType()) {
                list.add(product);
            }
        }
        ProductInfoResult result = ok(new ProductInfoResult());
        result.setProductInfoList(list);
        return Tasks.fromResult(result);
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        ProductInfo product = products.get(req.getProductId());
        if (product == null || product.getPriceType() != req.getPriceType()) {
            return Tasks.fromException(new IapApiException(new Status(60003, "Incorrect product information.")));
        }
        for (String[] purchase : owned.values()) {
            if (product.getProductId().equals(productIdOf(purchase[0]))) {
                return Tasks.fromException(new IapApiException(new Status(60051, "Product already owned.")));
            }
        }
        Intent screen = new Intent("com.huawei.hms.iap.PAY").putExtra("returnCode", 60000)
                .putExtra("errMsg", "User canceled.");
        if (paid.remove(product.getProductId())) {
            String token = UUID.randomUUID().toString();
            try {
                String data = new JSONObject().put("orderId", "order-" + token)
                        .put("packageName", context.getPackageName())
                        .put("productId", product.getProductId()).put("kind", product.getPriceType())
                        .put("price", product.getMicrosPrice() / 10_000).put("currency", product.getCurrency())
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", token).putOpt("developerPayload", req.getDeveloperPayload())
                        .toString();
                String signature = sign(data);
                owned.put(token, new String[]{data, signature});
                screen.putExtra("returnCode", 0).putExtra("inAppPurchaseData", data)
                        .putExtra("inAppDataSignature", signature);
            } catch (JSONException | GeneralSecurityException e) {
                return Tasks.fromException(e);
            }
        }
        PurchaseIntentResult result = new PurchaseIntentResult();
        result.setStatus(new Status(0, "Success.", screen));
        return Tasks.fromResult(result);
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", 1), data.getStringExtra("errMsg"),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            ProductInfo product = products.get(productIdOf(purchase[0]));
            if (product != null && product.getPriceType() == req.getPriceType()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        OwnedPurchasesResult result = ok(new OwnedPurchasesResult());
        result.setInAppPurchaseDataList(data);
        result.setInAppSignature(signatures);
        return Tasks.fromResult(result);
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (req.getPurchaseToken() == null || owned.remove(req.getPurchaseToken()) == null) {
            return Tasks.fromException(new IapApiException(new Status(60052, "Product not owned.")));
        }
        return Tasks.fromResult(ok(new ConsumeOwnedPurchaseResult()));
    }

    private static <T extends Result> T ok(T result) {
        result.setStatus(new Status(0, "Success."));
        return result;
    }

    private static String productIdOf(String purchaseData) {
        try {
            return new InAppPurchaseData(purchaseData).getProductId();
        } catch (JSONException e) {
            return null;
        }
    }

    private static synchronized String sign(String data) throws GeneralSecurityException {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
