package com.cynovio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.iap.CynoVioIapConfiguration;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.legacy.PurchaseLogDatabase;
import com.cynovio.stubs.MobillStandIn;
import com.cynovio.stubs.PlayStoreStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The Google Play store (GG) through CynoVioIap, on the mobill and Play Store stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {

    private static MobillStandIn mobill;

    private Application app;
    private Activity activity;
    private String user;
    private final List<IapPurchaseResult> updates = new ArrayList<>();
    private final IapService.PurchasesUpdatedListener updatesListener = updates::addAll;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (mobill == null) {
            mobill = new MobillStandIn();
            mobill.putApp("gg-key", app.getPackageName(), true);
            mobill.putProduct("gg-key", "gold_100", "CONSUMABLE", "Gold 100", true);
            mobill.putProduct("gg-key", "vip", "AUTO_RENEWABLE", "VIP", true);
            mobill.putProduct("gg-key", "silver", "CONSUMABLE", "Silver", true);
            mobill.putProduct("gg-key", "old", "CONSUMABLE", "Old", false);
        }
        PlayStoreStandIn.clear();
        PlayStoreStandIn.putProduct("gold_100", "inapp", "Gold 100", 1_500_000, "USD");
        PlayStoreStandIn.putProduct("vip", "subs", "VIP", 9_990_000, "USD");
        PlayStoreStandIn.putProduct("old", "inapp", "Old", 500_000, "USD");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        user = "user-" + System.nanoTime();
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId(user);
    }

    @AfterClass
    public static void stopServer() {
        mobill.close();
        mobill = null;
        PlayStoreStandIn.clear();
    }

    private void start() {
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app).setAppKey("gg-key").setStoreCode("GG").build());
        CynoVioIap.registerPurchasesUpdatedListener(updatesListener);
    }

    @After
    public void tearDown() {
        CynoVioIap.unregisterPurchasesUpdatedListener(updatesListener);
    }

    /** Runs the main looper (where the Play Store and the service answer) until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out.");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private IapPurchaseResult purchase(String productId) throws InterruptedException {
        updates.clear();
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        await(() -> !updates.isEmpty());
        return updates.get(0);
    }

    private List<IapPurchase> purchases(boolean consumable, IapQueryPurchasesParams params) throws InterruptedException {
        AtomicReference<List<IapPurchase>> answer = new AtomicReference<>();
        IapService.PurchasesResponseListener listener = (result, list) -> {
            assertTrue(result.isSuccess());
            answer.set(list);
        };
        if (consumable && params == null) {
            CynoVioIap.queryConsumablePurchases(activity, listener);
        } else if (consumable) {
            CynoVioIap.queryConsumablePurchases(activity, params, listener);
        } else if (params == null) {
            CynoVioIap.queryActivatedPurchases(activity, listener);
        } else {
            CynoVioIap.queryActivatedPurchases(activity, params, listener);
        }
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void initializeSetsUpThePlayBillingConnection() throws Exception {
        ShadowLog.clear();
        CynoVioLog.setLogLevel(Log.DEBUG);
        try {
            start();
            await(() -> ShadowLog.getLogsForTag("CynoVioIap").stream()
                    .anyMatch(log -> log.msg.contains("setup process successful")));
        } finally {
            CynoVioLog.setLogLevel(Log.WARN);
        }
        assertTrue(CynoVioIap.isInitialized());
    }

    @Test
    public void productDetailsJoinMobillProductsWithPlayPrices() throws Exception {
        start();
        AtomicReference<List<IapProductDetails>> details = new AtomicReference<>();
        List<String> invalid = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, valid, invalidProducts) -> {
            assertTrue(result.isSuccess());
            for (IapProduct product : invalidProducts) {
                invalid.add(product.getProductId());
            }
            details.set(valid);
        });
        await(() -> details.get() != null);

        assertEquals(2, details.get().size());
        IapProductDetails gold = details.get().get(0);
        assertEquals("gold_100", gold.getProductId());
        assertEquals("CONSUMABLE", gold.getProductType());
        assertEquals(1.5f, gold.getPrice(), 0f);
        assertEquals(1_500_000, gold.getPriceAmountMicros());
        assertEquals("USD", gold.getPriceCurrencyCode());
        assertEquals("vip", details.get().get(1).getProductId());
        assertEquals("P1M", details.get().get(1).getSubscriptionPeriod());
        // Not sold on Play, or not in use on mobill.
        assertEquals(List.of("silver", "old"), invalid);
    }

    @Test
    public void purchaseEndsCancelledUnlessPaidThenIsVerifiedAndConsumed() throws Exception {
        start();
        IapPurchaseResult cancelled = purchase("gold_100");
        assertFalse(cancelled.isSuccess());
        assertEquals(IapResult.USER_CANCELED, cancelled.getCode());
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());

        PlayStoreStandIn.payNextFlow(mobill::setPaid);
        IapPurchaseResult paid = purchase("gold_100");
        assertTrue(paid.getMessage(), paid.isSuccess());
        assertEquals("gold_100", paid.getPurchase().getProductId());
        assertEquals(user, paid.getPurchase().getUserId());
        assertEquals("GG", paid.getPurchase().getStoreCode());
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());

        // Paid on Play, but the billing server does not confirm the receipt.
        PlayStoreStandIn.payNextFlow(receipt -> { });
        IapPurchaseResult unverified = purchase("gold_100");
        assertEquals(IapResult.VERIFY_PURCHASE_FAILED, unverified.getCode());
        // Not finished, so Play still holds it for a later reprocess.
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size());

        assertEquals(IapResult.PRODUCT_UNAVAILABLE, purchase("silver").getCode());
    }

    @Test
    public void consumableAndActivatedPurchasesAreQueriedWithAndWithoutParams() throws Exception {
        start();
        PlayStoreStandIn.payNextFlow(mobill::setPaid);
        assertTrue(purchase("gold_100").isSuccess());
        PlayStoreStandIn.payNextFlow(mobill::setPaid);
        assertTrue(purchase("vip").isSuccess());
        IapQueryPurchasesParams allStores = new IapQueryPurchasesParams.Builder().setQueryAllStores(true).build();

        for (IapQueryPurchasesParams params : new IapQueryPurchasesParams[]{null, allStores}) {
            List<IapPurchase> consumable = purchases(true, params);
            assertEquals(1, consumable.size());
            assertEquals("gold_100", consumable.get(0).getProductId());
            List<IapPurchase> activated = purchases(false, params);
            assertEquals(1, activated.size());
            assertEquals("vip", activated.get(0).getProductId());
        }
        // The subscription stays owned and acknowledged on Play.
        Purchase vip = PlayStoreStandIn.ownedPurchases().get(0);
        assertEquals(List.of("vip"), vip.getProducts());
        assertTrue(vip.isAcknowledged());
    }

    @Test
    public void subscriptionsStatusShowsTheBoughtSubscription() throws Exception {
        start();
        PlayStoreStandIn.payNextFlow(mobill::setPaid);
        IapPurchase vip = purchase("vip").getPurchase();

        AtomicReference<List<IapSubscriptionStatus>> statuses = new AtomicReference<>();
        CynoVioIap.querySubscriptionsStatus(activity, (result, list) -> statuses.set(list));
        await(() -> statuses.get() != null);

        assertEquals(1, statuses.get().size());
        IapSubscriptionStatus status = statuses.get().get(0);
        assertEquals("vip", status.getProductId());
        assertEquals(vip.getPaymentSequence(), status.getPaymentSequence());
        assertEquals(IapSubscriptionStatus.StatusCode.ACTIVE, status.getStatusCode());
    }

    @Test
    public void unfinishedAndLegacyPurchasesAreReprocessedOnLogin() throws Exception {
        // Paid on Play before, but never verified nor consumed.
        Purchase unfinished = PlayStoreStandIn.putPaidPurchase("gold_100", null);
        mobill.setPaid(unfinished.getOriginalJson());
        // Left by an older SDK in its purchase log.
        String payload = Base64.encodeToString(new JSONObject().put("priceMicros", 1_500_000).put("currency", "USD")
                .put("userSession", new JSONObject().put("userId", user)).toString().getBytes(), Base64.NO_WRAP);
        String receipt = new JSONObject().put("orderId", "GPA.legacy-" + user).put("productId", "gold_100")
                .put("purchaseState", 0).put("purchaseToken", "legacy-token").put("developerPayload", payload).toString();
        mobill.setPaid(receipt);
        PurchaseLogDatabase database = new PurchaseLogDatabase(app);
        database.createTable();
        database.insertPurchase("legacy-1", receipt, "signature", "gold_100", user, "GG", "PURCHASED", "0");

        start();
        await(() -> PlayStoreStandIn.ownedPurchases().isEmpty() && database.getPurchaseRecords().isEmpty());

        List<IapPurchase> consumable = purchases(true, null);
        assertEquals(2, consumable.size());
        for (IapPurchase purchase : consumable) {
            assertEquals("gold_100", purchase.getProductId());
            assertEquals(user, purchase.getUserId());
        }
    }
}
