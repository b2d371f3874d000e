package com.cynovio.android.iap.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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
import com.cynovio.android.iap.huawei.billing.ProxyBillingActivity;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.stubs.HmsIapStandIn;
import com.cynovio.stubs.MobillStandIn;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The HUAWEI store through CynoVioIap, on the HMS IAP stand-in and the mobill stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiIapServiceTest {

    private static MobillStandIn mobill;

    private Application app;
    private Activity activity;
    private String user;
    private ActivityController<ProxyBillingActivity> billing;
    private final List<IapPurchaseResult> updates = new ArrayList<>();
    private final IapService.PurchasesUpdatedListener updatesListener = updates::addAll;

    @Before
    public void initialize() throws Exception {
        if (mobill == null) {
            mobill = new MobillStandIn();
            mobill.putApp("hw-key", RuntimeEnvironment.getApplication().getPackageName(), true);
            for (String id : new String[]{"hw-gold", "hw-gem", "hw-ruby", "hw-pearl", "hw-silver"}) {
                mobill.putProduct("hw-key", id, "CONSUMABLE", id, true);
                if (!id.equals("hw-silver")) {
                    HmsIapStandIn.putProduct(id, 0, "HMS " + id, 1_990_000, "USD");
                }
            }
            mobill.putProduct("hw-key", "hw-vip", "NON_CONSUMABLE", "VIP", true);
        }
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = "user-" + System.nanoTime();
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId(user);
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app)
                .setAppKey("hw-key").setStoreCode("HUAWEI").build());
        CynoVioIap.registerPurchasesUpdatedListener(updatesListener);
    }

    @After
    public void unregister() {
        CynoVioIap.unregisterPurchasesUpdatedListener(updatesListener);
    }

    @AfterClass
    public static void stopServer() {
        mobill.close();
        mobill = null;
    }

    @Test
    public void setupAndLoginFinishAPurchaseTheStoreStillOwns() {
        // Paid in an earlier run without a reservation; the store still owns it.
        HmsIapStandIn.setPaid("hw-gold");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(0);
        req.setProductId("hw-gold");
        Iap.getIapClient(app).createPurchaseIntent(req);
        mobill.setPaid(owned("hw-gold").get(0));

        // The app starts again: setup checks the store and the user's login verifies the owned
        // purchase on the server, without a reservation, and consumes it.
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app)
                .setAppKey("hw-key").setStoreCode("HUAWEI").build());
        await(() -> owned("hw-gold").isEmpty());
        assertEquals("hw-gold", queryPurchases(false, false).get(0).getProductId());
    }

    @Test
    public void productDetailsJoinTheServersProductsToTheStoresPrices() {
        List<Object[]> answers = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, details, invalid) ->
                answers.add(new Object[]{result, details, invalid}));
        await(() -> !answers.isEmpty());

        assertTrue(((IapResult) answers.get(0)[0]).isSuccess());
        List<String> valid = new ArrayList<>();
        for (IapProductDetails details : (List<IapProductDetails>) answers.get(0)[1]) {
            valid.add(details.getProductId());
            assertEquals("HMS " + details.getProductId(), details.getProductTitle());
            assertEquals(1.99f, details.getPrice(), 0.001f);
            assertEquals("USD", details.getPriceCurrencyCode());
        }
        assertTrue(valid.contains("hw-gem") && !valid.contains("hw-silver"));
        // Not on sale in the store, and not of a type this store sells.
        List<String> invalid = new ArrayList<>();
        for (IapProduct product : (List<IapProduct>) answers.get(0)[2]) {
            invalid.add(product.getProductId());
        }
        assertEquals(Arrays.asList("hw-silver", "hw-vip"), invalid);
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() {
        Intent screen = launchPurchase("hw-ruby");
        payingScreen(screen, Activity.RESULT_CANCELED);
        await(() -> !updates.isEmpty());

        assertEquals(IapResult.USER_CANCELED, updates.get(0).getCode());
        assertTrue(owned("hw-ruby").isEmpty());
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndReported() {
        HmsIapStandIn.setPaid("hw-gem");
        Intent screen = launchPurchase("hw-gem");
        mobill.setPaid(Iap.getIapClient(app).parsePurchaseResultInfoFromIntent(screen).getInAppPurchaseData());
        payingScreen(screen, Activity.RESULT_OK);
        await(() -> !updates.isEmpty());

        IapPurchaseResult result = updates.get(0);
        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("hw-gem", result.getPurchase().getProductId());
        assertEquals(user, result.getPurchase().getUserId());
        assertTrue(owned("hw-gem").isEmpty());
    }

    @Test
    public void queriesFinishOwnedPurchasesTheServerDidNotVerifyBefore() throws Exception {
        // Paid at the store but not on the server: verification fails and the store keeps it.
        HmsIapStandIn.setPaid("hw-pearl");
        Intent screen = launchPurchase("hw-pearl");
        payingScreen(screen, Activity.RESULT_OK);
        await(() -> !updates.isEmpty());
        assertEquals(IapResult.VERIFY_PURCHASE_FAILED, updates.get(0).getCode());
        assertEquals(1, owned("hw-pearl").size());

        mobill.setPaid(owned("hw-pearl").get(0));
        List<IapPurchase> consumables = queryPurchases(false, false);
        assertEquals("hw-pearl", consumables.get(0).getProductId());
        assertTrue(owned("hw-pearl").isEmpty());

        // Activated purchases come from every store; this one was bought on Google Play.
        MobillClient google = new MobillClient.Builder().setAppKey("hw-key").setStoreCode("GG")
                .setPackageName(app.getPackageName()).build();
        mobill.setPaid("gg-" + user);
        Executors.newSingleThreadExecutor().submit(() -> google.verifyUnreservedPurchase(
                UnreservedVerificationParams.newBuilder().setProductId("hw-vip").setUserId(user)
                        .setPrice(5f).setPriceCurrencyCode("USD").setPurchaseData("gg-" + user).build())).get();
        assertEquals("hw-vip", queryPurchases(true, true).get(0).getProductId());
        assertNull(queryPurchases(true, false));
    }

    /** Starts the purchase flow and runs ProxyBillingActivity; returns its payment screen. */
    private Intent launchPurchase(String productId) {
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        ShadowActivity launcher = shadowOf(activity);
        Intent[] proxy = new Intent[1];
        await(() -> (proxy[0] = launcher.getNextStartedActivity()) != null);
        assertEquals(ProxyBillingActivity.class.getName(), proxy[0].getComponent().getClassName());
        billing = Robolectric.buildActivity(ProxyBillingActivity.class, proxy[0]).setup();
        return shadowOf(billing.get()).getNextStartedActivityForResult().intent;
    }

    /** The payment screen closes and hands ProxyBillingActivity its answer. */
    private void payingScreen(Intent screen, int resultCode) {
        shadowOf(billing.get()).receiveResult(screen, resultCode, screen);
        assertTrue(billing.get().isFinishing());
    }

    /** Consumable (or activated) purchases of the user, or null when the query fails. */
    private List<IapPurchase> queryPurchases(boolean activated, boolean allStores) {
        List<Object> answer = new ArrayList<>();
        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder().setQueryAllStores(allStores).build();
        IapService.PurchasesResponseListener listener = (result, purchases) ->
                answer.add(result.isSuccess() ? purchases : null);
        if (activated) {
            CynoVioIap.queryActivatedPurchases(activity, params, listener);
        } else {
            CynoVioIap.queryConsumablePurchases(activity, params, listener);
        }
        await(() -> !answer.isEmpty());
        return (List<IapPurchase>) answer.get(0);
    }

    /** The purchase data of the product that the store owns (not consumed). */
    private List<String> owned(String productId) {
        List<String> data = new ArrayList<>();
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(0);
        Iap.getIapClient(app).obtainOwnedPurchases(req).addOnSuccessListener(result -> {
            for (String purchase : result.getInAppPurchaseDataList()) {
                if (purchase.contains("\"productId\":\"" + productId + "\"")) {
                    data.add(purchase);
                }
            }
        });
        return data;
    }

    /** Runs the UI thread until the condition holds; the tasks run on a worker thread meanwhile. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out.");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
