package com.cynovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioSdkTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
    }

    @Test
    public void initializeStartsTheCoreOnceWithTheApplicationContext() {
        // The core lives as long as the process: it keeps the application of the first call.
        assertTrue(CynoVioSdk.isInitialized());
        Context context = CynoVioSdk.getApplicationContext();
        assertTrue(context instanceof Application);
        assertEquals("1.13.0", CynoVioSdk.getSdkVersion());
        // A second call only warns and keeps the running core.
        CynoVioSdk.initialize(app);
        assertTrue(CynoVioSdk.isInitialized());
        assertSame(context, CynoVioSdk.getApplicationContext());
    }

    @Test
    public void userIdChangeIsBroadcastOnlyWhenItChanges() {
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(app)
                .registerReceiver(receiver, new IntentFilter(CoreManager.USER_ID_CHANGED_ACTION));

        CynoVioSdk.setUserId("user-" + System.nanoTime());
        CynoVioSdk.setUserId(CynoVioSdk.getUserId());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.cynovio.core.USER_ID_CHANGED"), received);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void deviceIdIsStableAcrossCallsAndACoreRestart() throws Exception {
        restartCore();
        String deviceId = CynoVioSdk.getDeviceId(app);
        assertNotNull(deviceId);
        assertEquals(deviceId, CynoVioSdk.getDeviceId(app));

        // A restarted core has no id in memory and reads it back from its preferences.
        restartCore();
        assertEquals(deviceId, CynoVioSdk.getDeviceId(app));
    }

    private static void restartCore() throws Exception {
        for (String name : new String[] {"deviceId", "preferences"}) {
            Field field = CoreManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(CoreManager.getInstance(), null);
        }
    }
}
