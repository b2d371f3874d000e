package com.cynovio.android.iap.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.LocalBroadcastManager;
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
import com.cynovio.stubs.MyCardPaymentStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import soft_world.mycard.paymentapp.ui.MainActivity;
import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;
import tw.com.beltetia.sdk.libs.PSDKApplication;

/**
 * The MYCARD store through CynoVioIap: the mobill stand-in, the bundled payment SDK
 * (tw.com.beltetia) with the payment module stand-in, and MyCard's payment server stand-in. The
 * app is the MyCard application, as the payment SDK needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CynoVioMyCardApplication.class)
public class MyCardIapServiceTest {

    private static MobillStandIn mobill;
    private static MyCardPaymentStandIn myCard;

    private final List<IapPurchaseResult> updates = new CopyOnWriteArrayList<>();
    private final IapService.PurchasesUpdatedListener updatesListener = updates::addAll;
    private Application app;
    private Activity activity;
    private String user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (mobill == null) {
            mobill = new MobillStandIn();
            myCard = new MyCardPaymentStandIn();
            mobill.putApp("mycard-key", app.getPackageName(), true);
            mobill.putProduct("mycard-key", "mc-gold", "CONSUMABLE", "Gold", true, "price", 4.99, "currency", "USD");
            mobill.putProduct("mycard-key", "mc-gem", "CONSUMABLE", "Gem", true, "price", 30, "currency", "TWD");
            mobill.putProduct("mycard-key", "mc-vip", "NON_CONSUMABLE", "VIP", true, "price", 9.99, "currency", "USD");
            mobill.putProduct("mycard-key", "mc-old", "CONSUMABLE", "Old", false, "price", 1.99, "currency", "USD");
        }
        CynoVioSdk.initialize(app);
        user = "user-" + System.nanoTime();
        CynoVioSdk.setUserId(user);
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app)
                .setAppKey("mycard-key").setStoreCode("MYCARD").build());
        CynoVioIap.registerPurchasesUpdatedListener(updatesListener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CynoVioIap.unregisterPurchasesUpdatedListener(updatesListener);
    }

    @AfterClass
    public static void stopServers() {
        mobill.close();
        myCard.close();
        mobill = null;
    }

    @Test
    public void setupListensForThePaymentResults() {
        // A success result that comes with no purchase under way holds nothing to verify.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(MyCardProxyActivity.ACTION_PURCHASES_UPDATED).putExtra("response_code", 0));
        IapPurchaseResult result = await(() -> updates.isEmpty() ? null : updates.get(0));
        assertEquals(IapResult.ERROR, result.getCode());
        assertEquals("No data.", result.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productDetailsArePricedFromTheServersProducts() {
        List<Object> answer = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, details, invalid) -> {
            answer.add(result);
            answer.add(details);
            answer.add(invalid);
        });
        await(() -> answer.isEmpty() ? null : answer);

        assertTrue(((IapResult) answer.get(0)).isSuccess());
        List<IapProductDetails> valid = (List<IapProductDetails>) answer.get(1);
        assertEquals(1, valid.size());
        assertEquals("mc-gold", valid.get(0).getProductId());
        assertEquals(4_990_000L, valid.get(0).getPriceAmountMicros());
        assertEquals("USD", valid.get(0).getPriceCurrencyCode());
        // A whole-number price, a type MyCard does not sell, and a product out of use.
        List<String> invalid = new ArrayList<>();
        for (IapProduct product : (List<IapProduct>) answer.get(2)) {
            invalid.add(product.getProductId());
        }
        assertEquals(List.of("mc-gem", "mc-vip", "mc-old"), invalid);
    }

    @Test
    public void aPaidPurchaseIsVerifiedOnTheServer() throws Exception {
        purchase("mc-gold");
        IapPurchaseResult result = awaitUpdate();

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("mc-gold", result.getPurchase().getProductId());
        assertEquals(user, result.getPurchase().getUserId());
        assertEquals("MYCARD", result.getPurchase().getStoreCode());
    }

    @Test
    public void consumableAndActivatedPurchasesComeFromTheServer() throws Exception {
        purchase("mc-gold");
        assertTrue(awaitUpdate().isSuccess());

        List<Object> consumables = queryPurchases(false, false);
        assertTrue(((IapResult) consumables.get(0)).isSuccess());
        assertEquals("mc-gold", ((List<IapPurchase>) consumables.get(1)).get(0).getProductId());
        // Activated purchases are asked of all stores only; a consumable is not one.
        List<Object> activated = queryPurchases(true, true);
        assertTrue(((IapResult) activated.get(0)).isSuccess());
        assertTrue(((List<?>) activated.get(1)).isEmpty());
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, ((IapResult) queryPurchases(true, false).get(0)).getCode());
    }

    @Test
    public void aPopupsLinkThatNoAppOpensIsLeftAlone() {
        shadowOf(app).checkActivities(true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "nowhere://pay"));
    }

    @Test
    public void theMyCardApplicationRunsWithoutALoadedModule() throws Exception {
        // The app is the payment SDK's application; no dex loads on the JVM, so loading the
        // module leaves the app its own class loader and resources.
        PSDKApplication application = (PSDKApplication) app;
        ClassLoader loader = application.getClassLoader();
        application.LoadApk();
        assertSame(app.getResources(), application.getResources());
        assertNotNull(application.getClassLoader().loadClass(PSDKActivity.class.getName()));
        application.RemoveApk();
        assertSame(loader, application.getClassLoader());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), application.getPackageName());
    }

    /**
     * Buys the product: the reservation on mobill, MyCardProxyActivity, the payment SDK that gets
     * its module from MyCard's server and starts it, the module that opens the trade's billing page
     * in the SDK's WebView, and the page's result back through the SDK to the proxy.
     */
    private void purchase(String productId) throws Exception {
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        Intent proxyIntent = started(MyCardProxyActivity.class);
        String authCode = proxyIntent.getStringExtra(MyCardProxyActivity.EXTRA_AUTH_CODE);
        myCard.setPaid(authCode, "4.99", "USD");
        mobill.setPaid(authCode);
        ActivityController<MyCardProxyActivity> proxy = Robolectric.buildActivity(MyCardProxyActivity.class, proxyIntent).setup();
        Intent sdkIntent = started(PSDKActivity.class);
        PSDKActivity sdk = Robolectric.buildActivity(PSDKActivity.class, sdkIntent).setup().get();

        Intent moduleIntent = started(MainActivity.class);
        assertEquals(authCode, moduleIntent.getStringExtra("AuthCode"));
        returnResult(sdk, moduleIntent, Robolectric.buildActivity(MainActivity.class, moduleIntent).create().get());

        Intent pageIntent = started(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pageIntent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // The page's script hands its result to the SDK's JavaScript interface.
        String html;
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String pageResult = html.substring(html.indexOf("Call('") + 6, html.indexOf("');"));
        ((WebViewActivity.MyJavaScript) shadowOf(webView).getJavascriptInterface("jsInterface")).Call(pageResult);
        returnResult(sdk, pageIntent, page);

        // The SDK's result dialog closes the payment SDK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> sdk.isFinishing() ? true : null);
        returnResult(proxy.get(), sdkIntent, sdk);
    }

    /** The next activity started (with or without a request for its result) of this class. */
    private Intent started(Class<? extends Activity> type) {
        return await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(type.getName()) ? next.intent : null;
        });
    }

    /** The finished activity's result, handed to the activity that started it. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The result and the purchases of a consumable (or activated) purchases query. */
    private List<Object> queryPurchases(boolean activated, boolean allStores) {
        List<Object> answer = new ArrayList<>();
        IapService.PurchasesResponseListener listener = (result, purchases) -> {
            answer.add(result);
            answer.add(purchases);
        };
        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder().setQueryAllStores(allStores).build();
        if (activated) {
            CynoVioIap.queryActivatedPurchases(activity, params, listener);
        } else {
            CynoVioIap.queryConsumablePurchases(activity, params, listener);
        }
        return await(() -> answer.isEmpty() ? null : answer);
    }

    private IapPurchaseResult awaitUpdate() {
        return await(() -> updates.isEmpty() ? null : updates.get(0));
    }

    /** Runs the main thread, its clock going on, until the value is there. */
    private static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 1000; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out");
    }
}
