package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.stubs.NotificationHubServer;
import com.cynovio.stubs.PushApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CynoVioPushTest {
    private static PushApiServer pushServer;
    private static NotificationHubServer hubServer;

    private Application app;
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    /** The provider of this test: hands out the token it is set to. */
    public static class TestPushService extends PushService {
        static volatile String token;

        public TestPushService(@NonNull Context context) {
            super(context);
        }

        @Override
        public String getPushType() {
            return "TEST";
        }

        @Override
        public void requestToken(@NonNull Context context, @NonNull RequestTokenCallback callback) {
            callback.onReceive(PushResult.newSuccess(), token);
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        pushServer = new PushApiServer();
        hubServer = new NotificationHubServer();
    }

    @AfterClass
    public static void stopServers() {
        pushServer.close();
        hubServer.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        CynoVioSdk.setUserId("user-1");
        CynoVioPushInstance.SERVICE_CLASSES.put("TEST", TestPushService.class.getName());
        TestPushService.token = "token-1";
    }

    private void initialize(String appKey, String serviceType) {
        CynoVioPush.initialize("TEST", new CynoVioPushConfiguration.Builder(app, appKey)
                .setServiceType(serviceType).setServiceZone(ServiceZone.ALPHA).build());
    }

    /** Collects what a callback got, and whether it ran on the UI thread. */
    private void collect(Object... values) {
        Object[] result = Arrays.copyOf(values, values.length + 1);
        result[values.length] = Looper.myLooper() == Looper.getMainLooper();
        results.add(result);
    }

    private Object[] await() throws InterruptedException {
        PushTestSupport.await(() -> !results.isEmpty());
        return results.take();
    }

    private Object[] register(CynoVioPushAgreement agreement) throws InterruptedException {
        CynoVioPush.registerToken(app, agreement, (result, tokenInfo) -> collect(result, tokenInfo));
        return await();
    }

    private PushApiCallback<Set<String>> tagCallback() {
        return new PushApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> data) {
                collect(data);
            }

            @Override
            public void onFailure(CynoVioPushException exception) {
                collect(exception);
            }
        };
    }

    @Test
    public void initializeKeepsTheConfigurationInThePreferences() {
        initialize("app-hub", CynoVioPushConfiguration.SERVICE_TYPE_NOTIFICATION_HUB);
        assertTrue(CynoVioPush.isInitialized());
        assertTrue(CynoVioPushInstance.getInstance("app-hub").getService() instanceof TestPushService);

        // A push type without a provider here is refused and leaves push as it was.
        CynoVioPush.initialize("NONE", new CynoVioPushConfiguration.Builder(app, "app-none").build());
        assertNull(CynoVioPushInstance.getInstance("app-none"));

        PushPreferences preferences = PushPreferences.getPreferences(app);
        assertEquals("app-hub", preferences.getAppKey());
        assertEquals("NOTIFICATION_HUB", preferences.getServiceType());
        assertEquals(ServiceZone.ALPHA, preferences.getServiceZone());
        assertEquals("US", preferences.getCountry());
        assertEquals("en", preferences.getLanguage());
    }

    @Test
    public void registerTokenSendsTheProviderTokenWithAgreementTenantAndOldToken() throws Exception {
        initialize("app-register", CynoVioPushConfiguration.SERVICE_TYPE_PUSH);
        CynoVioPush.setTenant(new CynoVioPushTenant("t1", "tenant-user"));
        CynoVioPushAgreement agreement = CynoVioPushAgreement.newBuilder(true).setAllowAdvertisements(true).build();
        assertEquals(0, ((PushResult) register(agreement)[0]).getCode());

        // The provider refreshes its token: the new one replaces the old one on the server.
        TestPushService.token = "token-2";
        Object[] result = register(agreement);

        assertTrue(((PushResult) result[0]).isSuccess());
        TokenInfo tokenInfo = (TokenInfo) result[1];
        assertEquals("token-2#tenant=t1", tokenInfo.getToken());
        assertEquals("tenant-user", tokenInfo.getUserId());
        assertTrue(tokenInfo.getAgreement().allowAdvertisements());
        assertFalse(tokenInfo.getAgreement().allowNightAdvertisements());
        assertEquals(true, result[2]);

        assertNull(pushServer.getToken("app-register", "token-1#tenant=t1"));
        JSONObject sent = pushServer.getToken("app-register", "token-2#tenant=t1");
        assertEquals("TEST", sent.getString("pushType"));
        assertEquals("tenant-user", sent.getString("uid"));
        assertTrue(sent.getBoolean("isAdAgreement"));
        assertEquals("token-2", PushPreferences.getPreferences(app).getToken(app, "TEST"));
    }

    @Test
    public void registerTokenFailsWithoutAProviderTokenOrWhenTheServerFails() throws Exception {
        initialize("app-fail", CynoVioPushConfiguration.SERVICE_TYPE_PUSH);
        CynoVioPushAgreement agreement = CynoVioPushAgreement.defaultAgreement();

        TestPushService.token = "";
        assertEquals(101, ((PushResult) register(agreement)[0]).getCode());

        TestPushService.token = "token-1";
        pushServer.setFailing(true);
        try {
            Object[] result = register(agreement);
            assertEquals(104, ((PushResult) result[0]).getCode());
            assertNull(result[1]);
        } finally {
            pushServer.setFailing(false);
        }
        assertNull(PushPreferences.getPreferences(app).getToken(app, "TEST"));
    }

    @Test
    public void queryTokenInfoAnswersTheRegisteredTokenAnd105WhenThereIsNone() throws Exception {
        initialize("app-query", CynoVioPushConfiguration.SERVICE_TYPE_PUSH);
        CynoVioPush.queryTokenInfo(app, (result, tokenInfo) -> collect(result, tokenInfo));
        assertEquals(105, ((PushResult) await()[0]).getCode());

        register(CynoVioPushAgreement.defaultAgreement());
        CynoVioPush.queryTokenInfo(app, (result, tokenInfo) -> collect(result, tokenInfo));
        Object[] result = await();
        assertTrue(((PushResult) result[0]).isSuccess());
        assertEquals("token-1", ((TokenInfo) result[1]).getToken());
        assertEquals("user-1", ((TokenInfo) result[1]).getUserId());

        // A token that the server doesn't hold (its code 40401) is "never registered" too.
        PushPreferences.getPreferences(app).putToken(app, "TEST", "unknown");
        CynoVioPush.queryTokenInfo(app, (r, tokenInfo) -> collect(r, tokenInfo));
        assertEquals(105, ((PushResult) await()[0]).getCode());
    }

    @Test
    public void unregisterTokenRemovesTheTokenAndSucceedsWhenNothingIsRegistered() throws Exception {
        initialize("app-unregister", CynoVioPushConfiguration.SERVICE_TYPE_PUSH);
        register(CynoVioPushAgreement.defaultAgreement());

        CynoVioPush.unregisterToken(app, (result, token) -> collect(result, token));
        Object[] result = await();
        assertTrue(((PushResult) result[0]).isSuccess());
        assertEquals("token-1", result[1]);
        assertNull(pushServer.getToken("app-unregister", "token-1"));

        CynoVioPush.unregisterToken(app, (r, token) -> collect(r, token));
        result = await();
        assertEquals(0, ((PushResult) result[0]).getCode());
        assertNull(result[1]);
    }

    @Test
    public void userTagsAreKeptByThePushApiAndRefusedByTheNotificationHub() throws Exception {
        initialize("app-tags", CynoVioPushConfiguration.SERVICE_TYPE_PUSH);
        CynoVioPush.setUserTags(app, new HashSet<>(Arrays.asList("a", "b")), tagCallback());
        await();
        CynoVioPush.addUserTags(app, new HashSet<>(Arrays.asList("c")), tagCallback());
        await();
        CynoVioPush.removeUserTags(app, new HashSet<>(Arrays.asList("a")), tagCallback());
        await();
        CynoVioPush.getUserTags(app, tagCallback());
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), await()[0]);
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), pushServer.getTagIds("app-tags", "user-1"));

        initialize("app-tags-hub", CynoVioPushConfiguration.SERVICE_TYPE_NOTIFICATION_HUB);
        CynoVioPush.getUserTags(app, tagCallback());
        assertEquals(-7, ((CynoVioPushException) await()[0]).getCode());
    }
}
