package com.cynovio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.stubs.MobillStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * The base of every store client, on the mobill client and the stand-in server. Its calls run on
 * a worker thread, as the base requires.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractIapClientTest {

    private static MobillStandIn standIn;

    @Before
    public void startServer() throws Exception {
        if (standIn != null) {
            return;
        }
        standIn = new MobillStandIn();
        standIn.putApp("app-key", RuntimeEnvironment.getApplication().getPackageName(), true);
        standIn.putProduct("app-key", "gold_100", "CONSUMABLE", "Gold 100", true);
        standIn.putProduct("app-key", "vip", "AUTO_RENEWABLE", "VIP", false);
    }

    @AfterClass
    public static void stopServer() {
        standIn.close();
        standIn = null;
    }

    private static <T> T onWorker(Callable<T> call) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void subscriptionStatusIsBuiltFromTheServersAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbstractIapClient client = new AbstractIapClient(context, new MobillClient.Builder()
                .setAppKey("app-key").setStoreCode("GG").setPackageName(context.getPackageName()).build()) {
            @Override
            public void setup(@NonNull OnSetupFinishedListener listener) {
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean isFeatureSupported(@NonNull String feature) {
                return true;
            }

            @NonNull
            @Override
            public String[] getSupportedProductTypes() {
                return new String[]{"CONSUMABLE", "AUTO_RENEWABLE"};
            }
        };
        String user = "user-" + System.nanoTime();
        QueryProductDetailsParams all = QueryProductDetailsParams.newBuilder().build();

        List<IapProduct> products = onWorker(() -> client.queryProducts(all));
        assertEquals("Gold 100", products.get(0).getProductTitle());
        assertFalse(products.get(1).isActivated());
        try {
            onWorker(() -> client.getProduct(all, "silver"));
            fail();
        } catch (IapException e) {
            assertEquals(IapResult.PRODUCT_UNAVAILABLE, e.getResult().getCode());
        }

        IapReservation reservation = onWorker(() -> client.requestReservation(ReservationParams.newBuilder()
                .setProductId("vip").setProductType("AUTO_RENEWABLE").setUserId(user)
                .setPrice(9f).setPriceCurrencyCode("USD").build()));
        assertEquals("AUTO_RENEWABLE", reservation.getProductType());
        standIn.setPaid("receipt-" + user);
        IapPurchase purchase = onWorker(() -> client.verifyReservedPurchase(ReservedVerificationParams.newBuilder()
                .setProductId("vip").setPaymentSequence(reservation.getPaymentSeq())
                .setPurchaseData("receipt-" + user).build()));
        assertEquals(reservation.getAccessToken(), purchase.getAccessToken());
        assertEquals(9f, purchase.getPrice(), 0f);

        List<IapSubscriptionStatus> statuses = onWorker(() -> client.querySubscriptionsStatus(
                QuerySubscriptionsStatusParams.newBuilder().setUserId(user).build()));
        IapSubscriptionStatus status = statuses.get(0);
        assertEquals(IapSubscriptionStatus.StatusCode.ACTIVE, status.getStatusCode());
        assertEquals(purchase.getPaymentSequence(), status.getPaymentSequence());
        assertTrue(status.getExpiryTime() > status.getPurchaseTime());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip&package="
                + context.getPackageName(), status.getSubscriptionManagementPageUrl());
    }
}
