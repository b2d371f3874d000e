package com.cynovio.android.push.analytics;

import static com.cynovio.android.push.PushTestSupport.await;
import static com.cynovio.android.push.PushTestSupport.clearInstance;
import static com.cynovio.android.push.PushTestSupport.configure;
import static com.cynovio.android.push.PushTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.analytics.internal.AnalyticsQueue;
import com.cynovio.android.push.analytics.util.FileQueue;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.stubs.PushApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioPushAnalyticsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The queue is made anew with this test's Application and network.
        clearInstance(AnalyticsQueue.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        clearInstance(AnalyticsQueue.class, "instance");
    }

    private AnalyticsEvent event(String type, String messageId) {
        return CynoVioPushAnalytics.getAnalyticsEvent(app, type, new CynoVioPushMessage(app, "FCM", "Hi", "Body",
                Collections.singletonMap("messageDeliveryReceiptData", "{\"messageId\":\"" + messageId + "\"}")));
    }

    /** The events waiting in the queue file. */
    private int queued() {
        FileQueue queue = new FileQueue(new File(app.getFilesDir(), "cynovio/push/analytics-queue"), 20 * 1024, false);
        try {
            queue.load();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return queue.size();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String messageId(JSONObject event) throws Exception {
        return event.getJSONObject("messageDeliveryReceiptData").getString("messageId");
    }

    @Test
    public void eventsWaitInTheFileQueueUntilTheNetworkIsThere() throws Exception {
        configure(app, "app-offline");
        setNetwork(false);
        try (PushApiServer server = new PushApiServer()) {
            CynoVioPushAnalytics.sendEvent(app, event("RECEIVED", "m-1"));
            CynoVioPushAnalytics.sendEvent(app, event("OPENED", "m-1"));
            await(() -> queued() == 2);
            assertTrue(events(server, "app-offline").isEmpty());

            setNetwork(true);
            await(() -> events(server, "app-offline").size() == 2 && queued() == 0);
            List<JSONObject> sent = events(server, "app-offline");
            assertEquals("RECEIVED", sent.get(0).getString("event"));
            assertEquals("OPENED", sent.get(1).getString("event"));
            assertEquals("m-1", messageId(sent.get(1)));
        }
    }

    @Test
    public void onlyANetworkErrorIsRetried() throws Exception {
        configure(app, "app-retry");
        setNetwork(false);
        CynoVioPushAnalytics.sendEvent(app, event("OPENED", "m-dropped"));
        await(() -> queued() == 1);
        PushApiServer server = new PushApiServer();
        try {
            // An HTTP error: the event is dropped after one try.
            server.setFailing(true);
            setNetwork(true);
            await(() -> queued() == 0);
            server.setFailing(false);
            server.close();

            // No server: a network error (-1), so the event stays and is tried again.
            CynoVioPushAnalytics.sendEvent(app, event("RECEIVED", "m-kept"));
            await(() -> queued() == 1);
            Thread.sleep(300);
            assertEquals(1, queued());

            server = new PushApiServer();
            PushApiServer started = server;
            await(() -> queued() == 0 && events(started, "app-retry").size() == 1);
            assertEquals("m-kept", messageId(events(server, "app-retry").get(0)));
        } finally {
            server.close();
        }
    }

    @Test
    public void theLegacyQueueIsMigrated() throws Exception {
        configure(app, "app-legacy");
        File legacyFile = new File(app.getFilesDir(), "toast/push/analytics-queue");
        FileQueue legacy = new FileQueue(legacyFile, 20 * 1024, true);
        for (String type : new String[]{"CLICKED", "OPENED"}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new com.pridalio.android.push.analytics.AnalyticsEvent.Builder(app, type)
                        .setAppKey("app-legacy").setServiceZone(ServiceZone.ALPHA).setPushType("FCM")
                        .setReceiptData("{\"messageId\":\"m-old\"}").build());
            }
            legacy.add(bytes.toByteArray());
        }

        try (PushApiServer server = new PushApiServer()) {
            CynoVioPushAnalytics.initialize(app);
            await(() -> events(server, "app-legacy").size() == 1 && !legacyFile.exists());
            assertEquals("OPENED", events(server, "app-legacy").get(0).getString("event"));
            assertEquals("m-old", messageId(events(server, "app-legacy").get(0)));
        }
    }
}
