package com.cynovio.android.push.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.AppMessageReceiver;
import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushTestSupport;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.stubs.PushApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class AmazonPushServiceTest {
    private static PushApiServer pushServer;
    private Application app;
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        pushServer = new PushApiServer();
    }

    @AfterClass
    public static void stopServer() {
        pushServer.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId("user-1");
    }

    private Object[] registerToken(String appKey) throws InterruptedException {
        CynoVioPush.initialize("ADM", new CynoVioPushConfiguration.Builder(app, appKey)
                .setServiceZone(ServiceZone.ALPHA).build());
        CynoVioPush.registerToken(app, CynoVioPushAgreement.defaultAgreement(),
                (result, tokenInfo) -> results.add(new Object[]{result, tokenInfo}));
        PushTestSupport.await(() -> !results.isEmpty());
        return results.take();
    }

    @Test
    public void theTokenRequestWaitsForTheRegistrationIdAndIsRegistered() throws Exception {
        // Until ADM delivers the id to AmazonMessageHandler.onRegistered, there is none.
        Object[] result = registerToken("app-adm");

        assertTrue(((PushResult) result[0]).isSuccess());
        String registrationId = new ADM(app).getRegistrationId();
        assertTrue(registrationId.startsWith("amzn1.adm-registration"));
        assertEquals(registrationId, ((TokenInfo) result[1]).getToken());
        assertEquals("ADM", pushServer.getToken("app-adm", registrationId).getString("pushType"));
    }

    @Test
    public void aRegistrationErrorFailsTheTokenRequestWith101() throws Exception {
        ADM.setRegistrationError("SERVICE_NOT_AVAILABLE");
        try {
            Object[] result = registerToken("app-adm-error");
            assertEquals(101, ((PushResult) result[0]).getCode());
            assertTrue(((PushResult) result[0]).getMessage().contains("SERVICE_NOT_AVAILABLE"));
            assertNull(result[1]);
        } finally {
            ADM.setRegistrationError(null);
        }
    }

    @Test
    public void aMessageReachesTheAppReceiver() {
        AppMessageReceiver receiver = AppMessageReceiver.register(app);
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("body", "From ADM");
        data.putString("key", "value");

        ADM.deliverMessage(app, data);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.messages.size());
        CynoVioPushMessage message = receiver.messages.get(0).getMessage();
        assertEquals("ADM", message.getPushType());
        assertEquals("Hello", message.getTitle());
        assertEquals("From ADM", message.getBody());
        assertEquals("value", message.getData().get("key"));
        assertNull(receiver.senders.get(0));
    }
}
