package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapSubscriptionStatusFactory;
import com.cynovio.stubs.MobillStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {

    private static MobillStandIn standIn;

    @Before
    public void startServer() throws Exception {
        if (standIn != null) {
            return;
        }
        standIn = new MobillStandIn();
        standIn.putApp("app-key", RuntimeEnvironment.getApplication().getPackageName(), true);
        standIn.putProduct("app-key", "gold_100", "CONSUMABLE", "Gold 100", true);
        standIn.putProduct("app-key", "vip", "AUTO_RENEWABLE", "VIP", true);
        standIn.putProduct("app-key", "old", "NON_CONSUMABLE", "Old", false);
        standIn.putApp("other-key", "com.example.other", true);
        standIn.putApp("off-key", RuntimeEnvironment.getApplication().getPackageName(), false);
    }

    @AfterClass
    public static void stopServer() {
        standIn.close();
        standIn = null;
    }

    private static MobillClient client(String appKey) {
        return new MobillClient.Builder().setAppKey(appKey).setStoreCode("GG")
                .setPackageName(RuntimeEnvironment.getApplication().getPackageName()).build();
    }

    private static ReservedVerificationParams reserved(MobillReservation reservation, String receipt) {
        return ReservedVerificationParams.newBuilder().setProductId(reservation.getProductId())
                .setPaymentSequence(reservation.getPaymentSequence()).setPurchaseData(receipt)
                .setPurchaseSignature("signature").build();
    }

    @Test
    public void eachServerCallIsAnsweredToTheSignedClient() throws Exception {
        MobillClient client = client("app-key");
        String user = "user-" + System.nanoTime();

        List<MobillProductDetails> products = client.queryProductDetails(
                QueryProductDetailsParams.newBuilder().setActivated(true).build());
        assertEquals(2, products.size());
        assertEquals("gold_100", products.get(0).getId());

        MobillReservation reservation = client.reservePurchase(ReservationParams.newBuilder()
                .setProductId("gold_100").setProductType("CONSUMABLE").setUserId(user).setPrice(1.5f)
                .setPriceCurrencyCode("USD").setCountryCode("KR").setDeveloperPayload("payload").build());
        assertEquals(user, reservation.getUserId());

        // Unpaid: the store stand-in holds no paid purchase for the receipt.
        try {
            client.verifyReservedPurchase(reserved(reservation, "receipt-" + user));
            fail();
        } catch (MobillException e) {
            assertEquals(IapResult.VERIFY_PURCHASE_FAILED, IapResults.newResult(e).getCode());
        }
        standIn.setPaid("receipt-" + user);
        MobillPurchase purchase = client.verifyReservedPurchase(reserved(reservation, "receipt-" + user));
        assertEquals(reservation.getAccessToken(), purchase.getAccessToken());
        assertEquals("payload", purchase.getDeveloperPayload());

        standIn.setPaid("vip-" + user);
        MobillPurchase subscription = client.verifyUnreservedPurchase(UnreservedVerificationParams.newBuilder()
                .setProductId("vip").setUserId(user).setPrice(9f).setPriceCurrencyCode("USD")
                .setPurchaseData("vip-" + user).build());
        assertTrue(subscription.getExpiryTime() > subscription.getPurchaseTime());

        QueryConsumablePurchasesParams consumables = new QueryConsumablePurchasesParams.Builder().setUserId(user).build();
        assertEquals(purchase, client.queryConsumablePurchases(consumables).get(0));
        assertEquals(subscription, client.queryActivatedPurchases(
                new QueryActivatedPurchasesParams.Builder().setUserId(user).setQueryAllStores(true).build()).get(0));

        ConsumptionParams consumption = ConsumptionParams.newBuilder()
                .setPaymentSequence(purchase.getPaymentSequence()).setAccessToken(purchase.getAccessToken()).build();
        client.consumePurchase(consumption);
        assertTrue(client.queryConsumablePurchases(consumables).isEmpty());
        try {
            client.consumePurchase(consumption);
            fail();
        } catch (MobillException e) {
            assertEquals(IapResult.PURCHASE_ALREADY_CONSUMED, IapResults.newResult(e).getCode());
        }

        client.changePurchaseStatus(ChangeStatusParams.newBuilder()
                .setAccessToken(subscription.getAccessToken()).setPurchaseStatus("VERIFY_COMPLETED").build());
        List<MobillSubscriptionStatus> statuses = client.querySubscriptionsStatus(
                QuerySubscriptionsStatusParams.newBuilder().setUserId(user).build());
        assertEquals("PURCHASED", statuses.get(0).getSubscriptionStatus());

        int events = standIn.events().size();
        client.logPurchaseEvent(PurchaseEventParams.newBuilder().setStoreCode("GG").setCategory("PURCHASE")
                .setPaymentSeq(purchase.getPaymentSequence()).setStepCode("VERIFY").setMessage("done")
                .setOccurredTime(System.currentTimeMillis()).build());
        assertEquals(events + 1, standIn.events().size());
    }

    @Test
    public void eachAsyncCallReportsItsResultToTheListener() throws Exception {
        MobillClient client = client("app-key");
        String user = "async-" + System.nanoTime();
        BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().build(),
                (result, list) -> answers.add(new Object[]{result, list}));
        assertEquals(3, ((List<?>) next(answers)[1]).size());
        client.reservePurchaseAsync(ReservationParams.newBuilder().setProductId("gold_100")
                .setProductType("CONSUMABLE").setUserId(user).build(),
                (result, reservation) -> answers.add(new Object[]{result, reservation}));
        MobillReservation reservation = (MobillReservation) next(answers)[1];
        standIn.setPaid("receipt-" + user);
        client.verifyReservedPurchaseAsync(reserved(reservation, "receipt-" + user),
                (result, purchase) -> answers.add(new Object[]{result, purchase}));
        MobillPurchase purchase = (MobillPurchase) next(answers)[1];
        client.verifyUnreservedPurchaseAsync(UnreservedVerificationParams.newBuilder().setProductId("vip")
                .setUserId(user).setPurchaseData("unpaid-" + user).build(),
                (result, unpaid) -> answers.add(new Object[]{result, unpaid}));
        Object[] refused = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(1106, ((MobillResult) refused[0]).getCode());
        assertNull(refused[1]);
        client.queryConsumablePurchasesAsync(new QueryConsumablePurchasesParams.Builder().setUserId(user).build(),
                (result, list) -> answers.add(new Object[]{result, list}));
        assertEquals(1, ((List<?>) next(answers)[1]).size());
        client.queryActivatedPurchasesAsync(new QueryActivatedPurchasesParams.Builder().setUserId(user).build(),
                (result, list) -> answers.add(new Object[]{result, list}));
        assertTrue(((List<?>) next(answers)[1]).isEmpty());
        client.consumePurchaseAsync(ConsumptionParams.newBuilder().setPaymentSequence(purchase.getPaymentSequence())
                .setAccessToken(purchase.getAccessToken()).build(), result -> answers.add(new Object[]{result}));
        next(answers);
        client.changePurchaseStatusAsync(ChangeStatusParams.newBuilder().setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED").build(), result -> answers.add(new Object[]{result}));
        next(answers);
        client.querySubscriptionsStatusAsync(QuerySubscriptionsStatusParams.newBuilder().setUserId(user).build(),
                (result, list) -> answers.add(new Object[]{result, list}));
        assertTrue(((List<?>) next(answers)[1]).isEmpty());
    }

    /** The next answer of the async client, which must be a success. */
    private static Object[] next(BlockingQueue<Object[]> answers) throws InterruptedException {
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer[0]), ((MobillResult) answer[0]).isSuccess());
        return answer;
    }

    @Test
    public void theProductListIsRefusedForAnotherPackageOrADisabledApp() {
        try {
            client("other-key").queryProductDetails(QueryProductDetailsParams.newBuilder().build());
            fail();
        } catch (MobillException e) {
            assertEquals("The package name is invalid.", e.getResult().getMessage());
            assertEquals(IapResult.DEVELOPER_ERROR, IapResults.newResult(e).getCode());
        }
        try {
            client("off-key").queryProductDetails(QueryProductDetailsParams.newBuilder().build());
            fail();
        } catch (MobillException e) {
            assertEquals(IapResult.INACTIVATED_APP, IapResults.newResult(e).getCode());
        }
    }

    @Test
    public void subscriptionStatusFollowsTheServersStatusAndStore() throws Exception {
        String json = "{\"marketId\":\"ONESTORE\",\"userId\":\"u\",\"paymentSeq\":\"1\",\"productId\":\"vip\","
                + "\"productSeq\":\"2\",\"productType\":\"AUTO_RENEWABLE\",\"price\":9,\"currency\":\"KRW\","
                + "\"accessToken\":\"t\",\"referenceStatus\":\"%s\"}";
        IapSubscriptionStatus paused = IapSubscriptionStatusFactory.newSubscriptionStatus("com.example",
                new MobillSubscriptionStatus(String.format(json, "PAUSE_SCHEDULED")));
        assertEquals(IapSubscriptionStatus.StatusCode.ACTIVE, paused.getStatusCode());
        // Only Google Play purchases get a management page.
        assertNull(paused.getSubscriptionManagementPageUrl());
        assertEquals(IapSubscriptionStatus.StatusCode.UNKNOWN, IapSubscriptionStatusFactory.newSubscriptionStatus(
                "com.example", new MobillSubscriptionStatus(String.format(json, "PENDING"))).getStatusCode());
        try {
            IapSubscriptionStatusFactory.newSubscriptionStatus("com.example",
                    new MobillSubscriptionStatus(String.format(json, "EXPIRED").replace("\"paymentSeq\":\"1\",", "")));
            fail();
        } catch (IapException e) {
            assertEquals(IapResults.NULL_PAYMENT_SEQUENCE, e.getResult());
        }
    }
}
