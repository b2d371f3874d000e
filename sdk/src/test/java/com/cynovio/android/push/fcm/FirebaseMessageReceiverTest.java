package com.cynovio.android.push.fcm;

import static com.cynovio.android.push.PushTestSupport.await;
import static com.cynovio.android.push.PushTestSupport.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.AppMessageReceiver;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.stubs.FirebaseInstanceIdStandIn;
import com.cynovio.stubs.PushApiServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiverTest {
    private static PushApiServer pushServer;
    private Application app;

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
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1234:android:5678").setApiKey("test-api-key")
                    .setProjectId("test-project").setGcmSenderId("1234").build());
        }
    }

    @Test
    public void aReceivedMessageReachesTheAppReceiverWithTitleBodyDataAndItsReceiptTheServer() throws Exception {
        configure(app, "app-fcm-message");
        AppMessageReceiver receiver = AppMessageReceiver.register(app);
        Bundle data = new Bundle();
        data.putString("from", "1234");
        data.putString("title", "Hello");
        data.putString("body", "A message");
        data.putString("key", "value");
        data.putString("richMessage", "{\"buttons\":[{\"buttonType\":\"OPEN_URL\",\"name\":\"Open\","
                + "\"link\":\"https://example.test\"}],\"group\":{\"key\":\"news\"}}");
        data.putString("messageDeliveryReceiptData", "{\"messageId\":\"m-1\",\"appKey\":\"app-fcm-message\"}");

        Robolectric.setupService(FirebaseMessageReceiver.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.messages.size());
        CynoVioPushMessage message = receiver.messages.get(0).getMessage();
        assertEquals("FCM", message.getPushType());
        assertEquals("Hello", message.getTitle());
        assertEquals("A message", message.getBody());
        assertEquals("value", message.getData().get("key"));
        assertEquals("1234", receiver.senders.get(0));
        ButtonInfo button = message.getRichMessage().getButtons().get(0);
        assertEquals("OPEN_URL", button.getButtonType());
        assertEquals("https://example.test", button.getLink());
        assertEquals("news", message.getRichMessage().getGroup().getKey());
        assertNull(message.getRichMessage().getMedia());

        // The RECEIVED event with the message's receipt goes to the push server.
        await(() -> !pushServer.getEvents().isEmpty());
        JSONObject event = pushServer.getEvents().get(0);
        assertEquals("app-fcm-message", event.getString("appKey"));
        assertEquals("RECEIVED", event.getString("event"));
        assertEquals("m-1", event.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }

    @Test
    public void onNewTokenRegistersTheNewTokenInPlaceOfTheOldOne() throws Exception {
        configure(app, "app-fcm-token");
        PushPreferences.getPreferences(app).putToken(app, "FCM", "fcm-token-1");
        FirebaseInstanceIdStandIn.setToken("fcm-token-2");

        Robolectric.setupService(FirebaseMessageReceiver.class).onNewToken("fcm-token-2");

        await(() -> "fcm-token-2".equals(PushPreferences.getPreferences(app).getToken(app, "FCM")));
        JSONObject registered = pushServer.getToken("app-fcm-token", "fcm-token-2");
        assertEquals("FCM", registered.getString("pushType"));
        assertEquals("user-1", registered.getString("uid"));
        // The instance was made anew from the preferences, with FCM's service.
        assertTrue(CynoVioPushInstance.getInstance("app-fcm-token").getService() instanceof FirebasePushService);
    }

    @Test
    public void onNewTokenBeforePushWasEverInitializedRegistersNothing() {
        Robolectric.setupService(FirebaseMessageReceiver.class).onNewToken("fcm-token-3");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PushPreferences.getPreferences(app).getToken(app, "FCM"));
    }
}
