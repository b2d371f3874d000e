package com.cynovio.android.iap.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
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
import com.cynovio.stubs.MobillStandIn;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The Galaxy store's jobs through the facade (store code GALAXY), on the Samsung IAP stand-in and
 * the mobill billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyIapServiceTest {

    private static MobillStandIn mobill;

    private final List<IapPurchaseResult> updates = new CopyOnWriteArrayList<>();
    private final IapService.PurchasesUpdatedListener updatesListener = updates::addAll;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mobill == null) {
            mobill = new MobillStandIn();
            mobill.putApp("galaxy-key", app.getPackageName(), true);
            mobill.putProduct("galaxy-key", "gold_100", "CONSUMABLE", "Gold 100", true);
            mobill.putProduct("galaxy-key", "gem_10", "CONSUMABLE", "Gem 10", true);
            mobill.putProduct("galaxy-key", "vip", "AUTO_RENEWABLE", "VIP", true);
            mobill.putProduct("galaxy-key", "old", "CONSUMABLE", "Old", false);
        }
        IapHelper.putProduct("gold_100", "Gold 100", 1.5, "USD", "item", true);
        CynoVioSdk.initialize(app);
        activity = Robolectric.buildActivity(Activity.class).get();
        CynoVioIap.registerPurchasesUpdatedListener(updatesListener);
    }

    @After
    public void tearDown() {
        CynoVioIap.unregisterPurchasesUpdatedListener(updatesListener);
    }

    @AfterClass
    public static void stopServer() {
        mobill.close();
        mobill = null;
    }

    private static String newUser() {
        String user = "user-" + System.nanoTime();
        CynoVioSdk.setUserId(user);
        return user;
    }

    private static void initializeGalaxy() {
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("galaxy-key").setStoreCode("GALAXY").build());
    }

    /** Waits for a value, running the main thread's tasks meanwhile only when asked to. */
    private static <T> T await(boolean runMainThread, Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            if (runMainThread) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    private IapPurchaseResult awaitUpdate() throws InterruptedException {
        IapPurchaseResult result = await(true, () -> updates.isEmpty() ? null : updates.get(0));
        updates.clear();
        return result;
    }

    private static String ownedReceipt() throws InterruptedException {
        return await(false, () -> IapHelper.ownedItems().isEmpty() ? null
                : IapHelper.ownedItems().get(0).getJsonString());
    }

    private List<Object> queryPurchases(boolean consumable, boolean allStores) throws InterruptedException {
        List<Object> answer = new ArrayList<>();
        IapService.PurchasesResponseListener listener = (result, purchases) -> {
            answer.add(result);
            answer.add(purchases);
        };
        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder().setQueryAllStores(allStores).build();
        if (consumable) {
            CynoVioIap.queryConsumablePurchases(activity, params, listener);
        } else {
            CynoVioIap.queryActivatedPurchases(activity, params, listener);
        }
        return await(true, () -> answer.isEmpty() ? null : answer);
    }

    @SuppressWarnings("unchecked")
    private List<IapPurchase> consumablePurchases() throws InterruptedException {
        List<Object> answer = queryPurchases(true, false);
        assertTrue(((IapResult) answer.get(0)).isSuccess());
        return (List<IapPurchase>) answer.get(1);
    }

    @Test
    public void setupFinishesAPurchaseTheStoreHoldsWithoutAPayload() throws Exception {
        String user = newUser();
        // Paid in the store outside the purchase flow, so it carries no payload.
        IapHelper.setPaid("gold_100");
        IapHelper.getInstance(activity).startPayment("gold_100", null, false, (error, purchase) -> { });
        mobill.setPaid(ownedReceipt());

        initializeGalaxy();

        // Setup verifies it for the user as an unreserved purchase, then consumes it in the store.
        await(true, () -> IapHelper.ownedItems().isEmpty() ? true : null);
        List<IapPurchase> purchases = consumablePurchases();
        assertEquals(1, purchases.size());
        assertEquals("gold_100", purchases.get(0).getProductId());
        assertEquals(user, purchases.get(0).getUserId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productDetailsJoinTheServersProductsWithTheStoresDetails() throws Exception {
        newUser();
        initializeGalaxy();
        List<Object> answer = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, details, invalid) -> {
            answer.add(result);
            answer.add(details);
            answer.add(invalid);
        });
        await(true, () -> answer.isEmpty() ? null : answer);

        assertTrue(((IapResult) answer.get(0)).isSuccess());
        IapProductDetails gold = ((List<IapProductDetails>) answer.get(1)).get(0);
        assertEquals(1, ((List<?>) answer.get(1)).size());
        assertEquals("gold_100", gold.getProductId());
        assertEquals("Gold 100", gold.getProductTitle());
        assertEquals(1_500_000L, gold.getPriceAmountMicros());
        assertEquals("USD", gold.getPriceCurrencyCode());
        // Not sold in the store, and a type the Galaxy store does not serve; the inactive one is left out.
        List<String> invalid = new ArrayList<>();
        for (IapProduct product : (List<IapProduct>) answer.get(2)) {
            invalid.add(product.getProductId());
        }
        assertEquals(List.of("gem_10", "vip"), invalid);
    }

    @Test
    public void productDetailsGiveTheStoresPriceInWholeMicros() throws Exception {
        IapHelper.putProduct("gold_100", "Gold 100", 99.99, "USD", "item", true);
        newUser();
        initializeGalaxy();
        List<List<IapProductDetails>> answer = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, details, invalid) -> answer.add(details));
        List<IapProductDetails> details = await(true, () -> answer.isEmpty() ? null : answer.get(0));
        assertEquals(99_990_000L, details.get(0).getPriceAmountMicros());
    }

    @Test
    public void aPurchaseIsCancelledUnlessPaidAndAPaidOneIsVerifiedAndConsumed() throws Exception {
        String user = newUser();
        initializeGalaxy();
        IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder().setProductId("gold_100").build();

        CynoVioIap.launchPurchaseFlow(activity, params);
        assertEquals(IapResult.USER_CANCELED, awaitUpdate().getCode());

        IapHelper.setPaid("gold_100");
        CynoVioIap.launchPurchaseFlow(activity, params);
        mobill.setPaid(ownedReceipt());
        IapPurchaseResult result = awaitUpdate();

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("gold_100", result.getPurchase().getProductId());
        assertEquals(user, result.getPurchase().getUserId());
        assertTrue(IapHelper.ownedItems().isEmpty());
    }

    @Test
    public void anUnfinishedPurchaseIsFinishedByItsBuyersQueryOnly() throws Exception {
        String buyer = newUser();
        initializeGalaxy();
        IapHelper.setPaid("gold_100");
        CynoVioIap.launchPurchaseFlow(activity,
                IapPurchaseFlowParams.newBuilder().setProductId("gold_100").build());
        // The store has been paid, the billing server not yet: the purchase stays unfinished.
        assertEquals(IapResult.VERIFY_PURCHASE_FAILED, awaitUpdate().getCode());
        mobill.setPaid(ownedReceipt());

        // Its payload names the buyer, so another user's query leaves it alone.
        newUser();
        assertTrue(consumablePurchases().isEmpty());
        assertEquals(1, IapHelper.ownedItems().size());

        CynoVioSdk.setUserId(buyer);
        List<IapPurchase> purchases = consumablePurchases();
        assertEquals(buyer, purchases.get(0).getUserId());
        assertTrue(IapHelper.ownedItems().isEmpty());

        // Activated purchases are served for all stores only; a consumable is not one.
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, ((IapResult) queryPurchases(false, false).get(0)).getCode());
        List<Object> activated = queryPurchases(false, true);
        assertTrue(((IapResult) activated.get(0)).isSuccess());
        assertTrue(((List<?>) activated.get(1)).isEmpty());
    }

    @Test
    public void theManifestsTestFailureModeFailsEveryStoreRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.pridalio.sdk.iap.galaxy.operation_mode", "OPERATION_MODE_TEST_FAILURE");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        newUser();
        initializeGalaxy();

        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gold_100").build());
        assertEquals(IapResult.GALAXY_PURCHASE_FAILED, awaitUpdate().getCode());
        IapHelper.getInstance(app).dispose();
    }
}
