package com.cynovio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.google.GoogleIapService;
import com.cynovio.android.iap.google.GoogleIapServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioIapTest {

    @Test
    public void initializePicksTheStoreByCodeStartsSetupAndFollowsTheUserId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId("user-1");
        IapService previous;
        try {
            previous = CynoVioIap.getService();
        } catch (IllegalStateException e) {
            previous = null;
        }

        // The code matches case-insensitively; the store class is found by name.
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app)
                .setAppKey("app-key").setStoreCode("gg").setServiceZone(ServiceZone.ALPHA).build());

        IapService service = CynoVioIap.getService();
        assertTrue(service instanceof GoogleIapService);
        assertNotSame(previous, service);
        // A disposed service has forgotten its user.
        assertTrue(previous == null || previous.getUserId() == null);
        assertTrue(CynoVioIap.isInitialized());
        assertEquals("user-1", service.getUserId());

        CynoVioSdk.setUserId("user-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user-2", service.getUserId());

        // The store's updates reach every listener registered with the facade: here, a purchase
        // refused because no user is logged in.
        final List<IapPurchaseResult> received = new ArrayList<>();
        final List<IapPurchaseResult> all = new ArrayList<>();
        IapService.PurchasesUpdatedListener listener = received::addAll;
        IapService.PurchasesUpdatedListener stays = all::addAll;
        CynoVioIap.registerPurchasesUpdatedListener(listener);
        CynoVioIap.registerPurchasesUpdatedListener(stays);
        CynoVioSdk.setUserId(null);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder().setProductId("gold_100").build();
        CynoVioIap.launchPurchaseFlow(activity, params);
        GoogleIapServiceTest.await(() -> all.size() == 1);
        CynoVioIap.unregisterPurchasesUpdatedListener(listener);
        CynoVioIap.launchPurchaseFlow(activity, params);
        GoogleIapServiceTest.await(() -> all.size() == 2);
        CynoVioIap.unregisterPurchasesUpdatedListener(stays);

        assertEquals(1, received.size());
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, received.get(0).getCode());
        assertTrue(received.get(0).isFailure());
        assertEquals(service, CynoVioIap.getService());
    }

    @Test
    public void anUnknownStoreCodeIsRefused() {
        try {
            CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                    .setAppKey("app-key").setStoreCode("NOSTORE").build());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("\"NOSTORE\" is not supported store code.", e.getMessage());
        }
    }
}
