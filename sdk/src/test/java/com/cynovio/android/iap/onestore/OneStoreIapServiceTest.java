package com.cynovio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.stubs.MobillStandIn;
import com.gaa.sdk.iap.ProxyActivity;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import torvinex.DeveloperPayload;

/**
 * The ONE store (v19) jobs, from CynoVioIap with the store code ONESTORE, on the ONE store SDK
 * stand-in (the store app) and the mobill stand-in (the billing server).
 */
@RunWith(RobolectricTestRunner.class)
public class OneStoreIapServiceTest {

    private static final String APP_KEY = "onestore-app-key";
    private static MobillStandIn mobill;

    private final List<IapPurchaseResult> updates = new ArrayList<>();
    private final IapService.PurchasesUpdatedListener listener = updates::addAll;
    private String user;
    private Activity activity;

    @Before
    public void start() throws Exception {
        if (mobill == null) {
            mobill = new MobillStandIn();
            mobill.putApp(APP_KEY, RuntimeEnvironment.getApplication().getPackageName(), true);
            for (String id : new String[]{"os_gem", "os_coin", "os_login", "os_gold"}) {
                mobill.putProduct(APP_KEY, id, "CONSUMABLE", id, true);
                PurchaseClient.putProduct(id, "inapp", "Store " + id, 1200_000_000L, "KRW");
            }
            mobill.putProduct(APP_KEY, "os_off", "CONSUMABLE", "Off", false);
            mobill.putProduct(APP_KEY, "os_vip", "AUTO_RENEWABLE", "VIP", true);
            PurchaseClient.putProduct("os_off", "inapp", "Off", 1000_000_000L, "KRW");
        }
        CynoVioSdk.initialize(RuntimeEnvironment.getApplication());
        user = "os-user-" + System.nanoTime();
        CynoVioSdk.setUserId(user);
        initialize();
        CynoVioIap.registerPurchasesUpdatedListener(listener);
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void unregister() {
        CynoVioIap.unregisterPurchasesUpdatedListener(listener);
    }

    @AfterClass
    public static void stop() {
        mobill.close();
        mobill = null;
    }

    private static void initialize() {
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey(APP_KEY).setStoreCode("ONESTORE").build());
    }

    /** Runs the main looper (the store's and the SDK's answers come there) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    private static boolean held(String productId) {
        for (PurchaseData purchase : PurchaseClient.getPurchases()) {
            if (purchase.getProductId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** Launches a purchase flow and waits for its update. */
    private IapPurchaseResult purchase(String productId) throws InterruptedException {
        updates.clear();
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder()
                .setProductId(productId).setDeveloperPayload("app-payload").build());
        await(() -> !updates.isEmpty());
        assertEquals(1, updates.size());
        return updates.get(0);
    }

    @Test
    public void setupConnectsAndLoginReprocessesAPurchaseTheServerHadNotVerified() throws Exception {
        AtomicReference<PurchaseData> paid = new AtomicReference<>();
        PurchaseClient.setPaid("os_login", paid::set);
        // Paid at the store, but the server holds no payment for the receipt yet.
        assertEquals(IapResult.VERIFY_PURCHASE_FAILED, purchase("os_login").getCode());
        assertTrue(held("os_login"));

        mobill.setPaid(paid.get().getOriginalJson());
        initialize();
        await(() -> !held("os_login"));
        List<IapPurchase> consumables = new ArrayList<>();
        CynoVioIap.queryConsumablePurchases(activity, (result, purchases) -> consumables.addAll(purchases));
        await(() -> !consumables.isEmpty());
        assertEquals(user, consumables.get(0).getUserId());
    }

    @Test
    public void productDetailsJoinTheServersProductsWithTheStoresDetails() throws Exception {
        List<IapProductDetails> valid = new ArrayList<>();
        List<String> invalid = new ArrayList<>();
        AtomicReference<IapResult> answer = new AtomicReference<>();
        CynoVioIap.queryProductDetails(activity, (result, details, invalidProducts) -> {
            valid.addAll(details);
            for (IapProduct product : invalidProducts) {
                invalid.add(product.getProductId());
            }
            answer.set(result);
        });
        await(() -> answer.get() != null);

        assertTrue(answer.get().isSuccess());
        assertEquals(4, valid.size());
        IapProductDetails gold = valid.get(3);
        assertEquals("os_gold", gold.getProductId());
        assertEquals("Store os_gold", gold.getProductTitle());
        assertEquals(1200_000_000L, gold.getPriceAmountMicros());
        assertEquals("KRW", gold.getPriceCurrencyCode());
        // Deactivated on the server; a subscription, which this store's SDK does not sell.
        assertEquals(List.of("os_off", "os_vip"), invalid);
    }

    @Test
    public void aPurchaseIsCancelledUnlessPaidThenVerifiedAndConsumed() throws Exception {
        assertEquals(IapResult.USER_CANCELED, purchase("os_gem").getCode());
        assertFalse(held("os_gem"));

        AtomicReference<PurchaseData> paid = new AtomicReference<>();
        PurchaseClient.setPaid("os_gem", data -> {
            paid.set(data);
            mobill.setPaid(data.getOriginalJson());
        });
        IapPurchaseResult result = purchase("os_gem");

        assertTrue(result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals("os_gem", purchase.getProductId());
        assertEquals("app-payload", purchase.getDeveloperPayload());
        // The store flow carried the reservation's payment sequence under this app key.
        DeveloperPayload storePayload = new DeveloperPayload(paid.get().getDeveloperPayload());
        assertEquals(purchase.getPaymentSequence(), storePayload.getPaymentSeq());
        assertTrue(storePayload.isSameAppKey(APP_KEY));
        assertFalse(held("os_gem"));
    }

    @Test
    public void aStoreScreenRecreatedDuringThePurchaseIsNoCancel() throws Exception {
        PurchaseClient.setPaid("os_gold", data -> {
            mobill.setPaid(data.getOriginalJson());
            Robolectric.buildActivity(ProxyActivity.class).setup().recreate();
        });
        assertEquals(IapResult.OK, purchase("os_gold").getCode());
    }

    @Test
    public void consumableAndActivatedPurchasesComeFromTheServer() throws Exception {
        PurchaseClient.setPaid("os_coin", data -> mobill.setPaid(data.getOriginalJson()));
        String paymentSeq = purchase("os_coin").getPurchase().getPaymentSequence();

        // A subscription the user bought in another store.
        MobillClient google = new MobillClient.Builder().setAppKey(APP_KEY).setStoreCode("GG")
                .setPackageName(activity.getPackageName()).build();
        MobillReservation reservation = google.reservePurchase(ReservationParams.newBuilder()
                .setProductId("os_vip").setProductType("AUTO_RENEWABLE").setUserId(user).setPrice(9f)
                .setPriceCurrencyCode("USD").build());
        mobill.setPaid("gg-" + user);
        google.verifyReservedPurchase(ReservedVerificationParams.newBuilder().setProductId("os_vip")
                .setPaymentSequence(reservation.getPaymentSequence()).setPurchaseData("gg-" + user).build());

        List<IapPurchase> consumables = new ArrayList<>();
        CynoVioIap.queryConsumablePurchases(activity, new IapQueryPurchasesParams.Builder().build(),
                (result, purchases) -> consumables.addAll(purchases));
        await(() -> !consumables.isEmpty());
        assertEquals(paymentSeq, consumables.get(0).getPaymentSequence());

        AtomicReference<IapResult> thisStore = new AtomicReference<>();
        CynoVioIap.queryActivatedPurchases(activity, new IapQueryPurchasesParams.Builder().build(),
                (result, purchases) -> thisStore.set(result));
        await(() -> thisStore.get() != null);
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, thisStore.get().getCode());

        List<IapPurchase> activated = new ArrayList<>();
        CynoVioIap.queryActivatedPurchases(activity, new IapQueryPurchasesParams.Builder().setQueryAllStores(true)
                .build(), (result, purchases) -> activated.addAll(purchases));
        await(() -> !activated.isEmpty());
        assertEquals("os_vip", activated.get(0).getProductId());
        assertEquals("GG", activated.get(0).getStoreCode());
    }

    @Test
    public void loginAndUpdateFlowsAnswerAsAnInstalledLoggedInStore() throws Exception {
        AtomicReference<IapResult> login = new AtomicReference<>();
        AtomicReference<IapResult> update = new AtomicReference<>();
        OneStoreHelper.launchLoginFlow(activity, login::set);
        OneStoreHelper.launchUpdateOrInstallFlow(activity, update::set);
        await(() -> login.get() != null && update.get() != null);
        assertTrue(login.get().isSuccess());
        assertTrue(update.get().isSuccess());
    }
}
