package com.cynovio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.mycard.MyCardIapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioIapTest {

    @Test
    public void initializePicksTheStoreByCodeStartsSetupAndFollowsTheUserId() {
        Application app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId("user-1");
        MyCardIapService previous = MyCardIapService.last;

        // The code matches case-insensitively; the store class is found by name.
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(app)
                .setAppKey("app-key").setStoreCode("mycard").setServiceZone(ServiceZone.ALPHA).build());

        MyCardIapService service = MyCardIapService.last;
        assertNotSame(previous, service);
        assertTrue(previous == null || previous.disposed);
        assertEquals("app-key", service.configuration.getAppKey());
        assertEquals("mycard", service.configuration.getStoreCode());
        assertEquals(ServiceZone.ALPHA, service.configuration.getServiceZone());
        assertTrue(service.setupListener != null && CynoVioIap.isInitialized());
        assertEquals("user-1", service.userId);

        CynoVioSdk.setUserId("user-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user-2", service.userId);

        // The store's updates reach every listener registered with the facade.
        final List<IapPurchaseResult> received = new ArrayList<>();
        IapService.PurchasesUpdatedListener listener = received::addAll;
        CynoVioIap.registerPurchasesUpdatedListener(listener);
        List<IapPurchaseResult> update = Collections.singletonList(new IapPurchaseResult(IapResults.PURCHASE_PENDING));
        service.configuration.getPurchasesUpdatedListener().onPurchasesUpdated(update);
        CynoVioIap.unregisterPurchasesUpdatedListener(listener);
        service.configuration.getPurchasesUpdatedListener().onPurchasesUpdated(update);
        assertEquals(update, received);
        assertFalse(received.get(0).isSuccess());
        assertSame(service, CynoVioIap.getService());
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
