package com.cynovio.android.iap.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.UserData;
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
import com.cynovio.android.iap.amazon.database.DatabaseManager;
import com.cynovio.android.iap.amazon.database.ReservationDao;
import com.cynovio.stubs.AmazonAppstoreStandIn;
import com.cynovio.stubs.MobillStandIn;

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
import java.util.function.BooleanSupplier;

/**
 * The AMAZON store through CynoVioIap, on the Amazon Appstore stand-in and the mobill stand-in.
 * Each test has its own app user; every Amazon receipt a test pays for ends fulfilled.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonIapServiceTest {

    private static final String APP_KEY = "amazon-app-key";
    private static MobillStandIn mobill;

    private Activity activity;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mobill == null) {
            mobill = new MobillStandIn();
            mobill.putApp(APP_KEY, app.getPackageName(), true);
            for (String id : new String[]{"gold_100", "gem_10", "silver_5", "old_1"}) {
                mobill.putProduct(APP_KEY, id, "CONSUMABLE", id, !id.startsWith("old"));
            }
            AmazonAppstoreStandIn.putProduct("gold_100", ProductType.CONSUMABLE, "Gold 100", "$0.99");
            AmazonAppstoreStandIn.putProduct("gem_10", ProductType.CONSUMABLE, "Gem 10", "$1.99");
            AmazonAppstoreStandIn.putProduct("old_1", ProductType.CONSUMABLE, "Old", "$5.00");
        }
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId("user-" + System.nanoTime());
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app).setAppKey(APP_KEY).setStoreCode("AMAZON").build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        mobill.close();
        mobill = null;
    }

    @Test
    public void setupLoadsTheStoreUserAndTheQueriesNeedBothUsers() throws Exception {
        assertEquals(IapResult.OK, consumables(false).result.getCode());

        CynoVioSdk.setUserId(null);
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, consumables(false).result.getCode());

        // Nobody signed in to the Amazon Appstore: the store's user data can't be had.
        CynoVioSdk.setUserId("user-" + System.nanoTime());
        AmazonAppstoreStandIn.setUser(null, null);
        try {
            CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(activity).setAppKey(APP_KEY)
                    .setStoreCode("amazon").build());
            Answer<List<IapPurchase>> answer = consumables(false);
            assertEquals(IapResult.DEVELOPER_ERROR, answer.result.getCode());
            assertEquals("Billing client is not initialized.", answer.result.getMessage());
        } finally {
            AmazonAppstoreStandIn.setUser("amazon-user-1", "US");
        }
    }

    @Test
    public void productDetailsJoinTheServersProductsWithTheStoreCatalogue() throws Exception {
        Answer<List<IapProductDetails>> answer = new Answer<>();
        List<IapProduct> invalid = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, details, invalidProducts) -> {
            invalid.addAll(invalidProducts);
            answer.set(result, details);
        });
        await(answer);

        assertEquals(IapResult.OK, answer.result.getCode());
        IapProductDetails gold = answer.value.get(0);
        assertEquals("gold_100", gold.getProductId());
        assertEquals("Gold 100", gold.getProductTitle());
        assertEquals(990000L, gold.getPriceAmountMicros());
        assertEquals("USD", gold.getPriceCurrencyCode());
        assertEquals(2, answer.value.size());
        // Not in the store's catalogue, or not in use on the server.
        assertEquals("silver_5", invalid.get(0).getProductId());
        assertEquals("old_1", invalid.get(1).getProductId());
    }

    @Test
    public void aPurchaseIsReservedAndEndsCancelledUnlessPaid() throws Exception {
        List<IapPurchaseResult> cancelled = purchase("gold_100");
        assertEquals(IapResult.USER_CANCELED, cancelled.get(0).getCode());
        assertEquals("Purchase is canceled by user.", cancelled.get(0).getMessage());

        // The reservation stays in the SQLite database.
        ReservationDao reservations = DatabaseManager.getInstance(activity, APP_KEY).getDatabase().createReservationDao();
        ReservationRequest kept = reservations.getReservation(new UserData("amazon-user-1", "US"));
        assertEquals("gold_100", kept.getProductId());

        // The app's local data are lost; the store holds a paid purchase of the product made outside
        // the purchase flow: the server finds its reservation by the purchase flow key.
        reservations.deleteReservation(kept.getPaymentSeq());
        String outside = "receipt-" + System.nanoTime();
        AmazonAppstoreStandIn.addReceipt("gold_100", outside);
        mobill.setPaid(outside);
        Answer<List<IapPurchase>> consumables = consumables(false);
        assertEquals(kept.getPaymentSeq(), consumables.value.get(0).getPaymentSequence());
        assertTrue(AmazonAppstoreStandIn.isFulfilled(outside));

        String receipt = "receipt-" + System.nanoTime();
        AmazonAppstoreStandIn.payNextPurchase("gold_100", receipt);
        mobill.setPaid(receipt);
        IapPurchaseResult paid = purchase("gold_100").get(0);
        assertTrue(paid.getMessage(), paid.isSuccess());
        assertEquals("gold_100", paid.getPurchase().getProductId());
        assertTrue(AmazonAppstoreStandIn.isFulfilled(receipt));
    }

    @Test
    public void aPurchaseTheServerCouldNotVerifyIsReprocessedByTheConsumableQuery() throws Exception {
        String receipt = "receipt-" + System.nanoTime();
        AmazonAppstoreStandIn.payNextPurchase("gem_10", receipt);
        assertEquals(IapResult.VERIFY_PURCHASE_FAILED, purchase("gem_10").get(0).getCode());
        assertFalse(AmazonAppstoreStandIn.isFulfilled(receipt));

        mobill.setPaid(receipt);
        Answer<List<IapPurchase>> consumables = consumables(false);
        assertEquals(IapResult.OK, consumables.result.getCode());
        assertEquals("gem_10", consumables.value.get(0).getProductId());
        assertTrue(AmazonAppstoreStandIn.isFulfilled(receipt));

        // Activated purchases: only across all stores, and consumables are not among them.
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, activated(false).result.getCode());
        Answer<List<IapPurchase>> activated = activated(true);
        assertEquals(IapResult.OK, activated.result.getCode());
        assertTrue(activated.value.isEmpty());
    }

    private List<IapPurchaseResult> purchase(String productId) throws Exception {
        List<IapPurchaseResult> updates = new CopyOnWriteArrayList<>();
        IapService.PurchasesUpdatedListener listener = updates::addAll;
        CynoVioIap.registerPurchasesUpdatedListener(listener);
        try {
            CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
            waitFor(() -> !updates.isEmpty());
            return updates;
        } finally {
            CynoVioIap.unregisterPurchasesUpdatedListener(listener);
        }
    }

    private Answer<List<IapPurchase>> consumables(boolean allStores) throws Exception {
        Answer<List<IapPurchase>> answer = new Answer<>();
        CynoVioIap.queryConsumablePurchases(activity, new IapQueryPurchasesParams.Builder()
                .setQueryAllStores(allStores).build(), answer::set);
        return await(answer);
    }

    private Answer<List<IapPurchase>> activated(boolean allStores) throws Exception {
        Answer<List<IapPurchase>> answer = new Answer<>();
        CynoVioIap.queryActivatedPurchases(activity, new IapQueryPurchasesParams.Builder()
                .setQueryAllStores(allStores).build(), answer::set);
        return await(answer);
    }

    private static <T> Answer<T> await(Answer<T> answer) throws Exception {
        waitFor(() -> answer.result != null);
        return answer;
    }

    /** Runs the main looper, where the SDK answers, until the condition holds (30 s at most). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", condition.getAsBoolean());
    }

    /** What a listener was given. */
    private static final class Answer<T> {
        volatile IapResult result;
        volatile T value;

        void set(IapResult result, T value) {
            this.value = value;
            this.result = result;
        }
    }
}
