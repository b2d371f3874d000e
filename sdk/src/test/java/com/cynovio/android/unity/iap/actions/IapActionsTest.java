package com.cynovio.android.unity.iap.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.huawei.billing.ProxyBillingActivity;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.stubs.HmsIapStandIn;
import com.cynovio.stubs.MobillStandIn;
import com.huawei.hms.iap.Iap;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.UUID;

/**
 * The IAP requests of Unity through CynoVioIap, on the HUAWEI store (HMS IAP and mobill stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class IapActionsTest {

    private static final String GAME_OBJECT = "Shop";
    private static MobillStandIn mobill;

    private Activity game;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mobill == null) {
            mobill = new MobillStandIn();
            mobill.putApp("unity-key", app.getPackageName(), true);
            mobill.putProduct("unity-key", "unity-coin", "CONSUMABLE", "Coin", true);
            mobill.putProduct("unity-key", "unity-star", "CONSUMABLE", "Star", true);
            HmsIapStandIn.putProduct("unity-coin", 0, "HMS coin", 990_000, "USD");
        }
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId("unity-" + System.nanoTime());
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        mobill.close();
        mobill = null;
    }

    /** Sends a request as Unity does (with the shop's callback or none); returns the reply. */
    private static JSONObject send(String uri, String payload, boolean withCallback) throws Exception {
        JSONObject header = new JSONObject().put("uri", uri).put("transactionId", UUID.randomUUID().toString());
        if (withCallback) {
            header.put("callback", new JSONObject().put("objectName", GAME_OBJECT).put("methodName", "OnResult"));
        }
        JSONObject request = new JSONObject().put("header", header).putOpt("payload", payload == null ? null : new JSONObject(payload));
        CynoVioUnityPlugin.sendMessage(request.toString());
        return awaitMessage(UnitySendMessageCallback.PLUGIN_OBJECT_NAME, CynoVioUnityPlugin.REPLY_METHOD_NAME, header.getString("transactionId"));
    }

    /** A query: its reply succeeds at once; returns the result that reaches the shop's callback. */
    private static JSONObject query(String uri, String payload) throws Exception {
        JSONObject reply = send(uri, payload, true);
        assertTrue(reply.toString(), reply.getJSONObject("header").getBoolean("isSuccessful"));
        JSONObject result = awaitMessage(GAME_OBJECT, "OnResult", reply.getJSONObject("header").getString("transactionId"));
        assertEquals(uri, result.getJSONObject("header").getString("uri"));
        return result;
    }

    /** Runs the UI thread until Unity gets a message at the object's method under the transaction. */
    private static JSONObject awaitMessage(String object, String method, String transactionId) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            List<UnityPlayer.Message> messages = UnityPlayer.getSentMessages();
            for (UnityPlayer.Message message : messages) {
                JSONObject json = new JSONObject(message.message);
                if (object.equals(message.gameObject) && method.equals(message.methodName)
                        && transactionId.equals(json.getJSONObject("header").getString("transactionId"))) {
                    return json;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        throw new AssertionError("Unity got no message at " + object + "." + method);
    }

    private static int resultCode(JSONObject message) throws Exception {
        return message.getJSONObject("header").getInt("resultCode");
    }

    @Test
    public void aPurchaseAndTheQueriesReachUnity() throws Exception {
        JSONObject initialize = send("toast://iap/initialize", "{'appKey':'unity-key','storeCode':'HUAWEI',"
                + "'serviceZone':'REAL','updatePurchase':'OnPurchaseUpdated'}", false);
        assertTrue(initialize.toString(), initialize.getJSONObject("header").getBoolean("isSuccessful"));

        HmsIapStandIn.setPaid("unity-coin");
        assertEquals(0, resultCode(send("toast://iap/purchase", "{'productId':'unity-coin'}", false)));
        // The store's payment screen: the user pays.
        Intent proxy;
        long end = System.currentTimeMillis() + 20_000;
        while ((proxy = shadowOf(game).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        ActivityController<ProxyBillingActivity> billing = Robolectric.buildActivity(ProxyBillingActivity.class, proxy).setup();
        Intent screen = shadowOf(billing.get()).getNextStartedActivityForResult().intent;
        mobill.setPaid(Iap.getIapClient(game).parsePurchaseResultInfoFromIntent(screen).getInAppPurchaseData());
        shadowOf(billing.get()).receiveResult(screen, Activity.RESULT_OK, screen);

        // The update reaches the method that initialize named, under initialize's transaction.
        JSONObject update = awaitMessage(UnitySendMessageCallback.PLUGIN_OBJECT_NAME, "OnPurchaseUpdated",
                initialize.getJSONObject("header").getString("transactionId"));
        assertTrue(update.toString(), update.getJSONObject("header").getBoolean("isSuccessful"));
        assertEquals("toast://iap/purchase", update.getJSONObject("header").getString("uri"));
        JSONObject purchase = update.getJSONObject("payload").getJSONObject("purchase");
        assertEquals("unity-coin", purchase.getString("productId"));

        // Verified on the server and not yet consumed there.
        JSONArray consumables = query("toast://iap/purchases/consumable", null).getJSONObject("payload").getJSONArray("purchases");
        assertEquals(purchase.getString("paymentSeq"), consumables.getJSONObject(0).getString("paymentSeq"));
        JSONObject activated = query("toast://iap/purchases/activated", null);
        assertEquals(0, activated.getJSONObject("payload").getJSONArray("purchases").length());

        JSONObject products = query("toast://iap/products", null).getJSONObject("payload");
        JSONObject coin = products.getJSONArray("products").getJSONObject(0);
        assertEquals("unity-coin", coin.getString("productId"));
        assertEquals(0.99, coin.getDouble("price"), 0.001);
        assertEquals("USD", coin.getString("currency"));
        assertEquals("unity-star", products.getJSONArray("invalidProducts").getJSONObject(0).getString("productId"));

        // The HUAWEI store has no subscriptions: its answer is forwarded as it is.
        JSONObject status = query("toast://iap/subscriptions/status", "{'includeExpiredSubscriptions':true}");
        assertFalse(status.getJSONObject("header").getBoolean("isSuccessful"));
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, resultCode(status));
        assertEquals(0, status.getJSONObject("payload").getJSONArray("subscriptionsStatus").length());
    }

    @Test
    public void requestsThatCanNotRunAreRefused() throws Exception {
        int notSupported = CommonPluginResultCode.NOT_SUPPORTED_URI.getCode();
        assertEquals(notSupported, resultCode(send("toast://iap/purchases/restore", "{}", true)));
        assertEquals(notSupported, resultCode(send("toast://iap/purchases", "{}", true)));
        assertEquals(CommonPluginResultCode.INVALID_CALLBACK.getCode(), resultCode(send("toast://iap/products", null, false)));
        assertEquals(CommonPluginResultCode.INVALID_PARAMETER.getCode(), resultCode(send("toast://iap/initialize",
                "{'appKey':'unity-key','storeCode':'HUAWEI','serviceZone':'REAL'}", false)));
    }
}
