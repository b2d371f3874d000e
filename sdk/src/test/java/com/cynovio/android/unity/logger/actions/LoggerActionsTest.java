package com.cynovio.android.unity.logger.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.Collected;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.CynoVioLoggerTest;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.stubs.LogCollectorServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class LoggerActionsTest {

    private LogCollectorServer collector;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        CynoVioLoggerTest.prepareOnce(app);
        collector = new LogCollectorServer();
        // The game's activity, not created: a created activity would start the logger's session.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).get();
    }

    @After
    public void tearDown() {
        collector.close();
    }

    /** Sends a request as Unity does; returns the reply's header (with the payload under "payload"). */
    private static JSONObject send(String uri, String payload) throws Exception {
        String transactionId = UUID.randomUUID().toString();
        JSONObject request = new JSONObject().put("header", new JSONObject().put("uri", uri).put("transactionId", transactionId));
        CynoVioUnityPlugin.sendMessage(request.putOpt("payload", payload == null ? null : new JSONObject(payload)).toString());
        JSONObject reply = awaitMessage(CynoVioUnityPlugin.REPLY_METHOD_NAME,
                m -> transactionId.equals(m.optJSONObject("header").optString("transactionId")));
        return reply.getJSONObject("header").put("payload", reply.getJSONObject("payload"));
    }

    /** Waits for the newest message that Unity's plugin object got at the method and that passes the test. */
    private static JSONObject awaitMessage(String method, Predicate<JSONObject> test) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        do {
            List<UnityPlayer.Message> messages = UnityPlayer.getSentMessages();
            for (int i = messages.size() - 1; i >= 0; i--) {
                UnityPlayer.Message message = messages.get(i);
                if (UnitySendMessageCallback.PLUGIN_OBJECT_NAME.equals(message.gameObject) && method.equals(message.methodName)
                        && test.test(new JSONObject(message.message))) {
                    return new JSONObject(message.message);
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("Unity got no such message at " + method);
    }

    private static void assertSuccess(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("isSuccessful"));
    }

    @Test
    public void loggerRequestsReachTheLoggerAndUnityGetsTheReplies() throws Exception {
        // The facade starts once per process; the same project whichever test starts it.
        assertSuccess(send("toast://logger/initialize", "{'projectKey':'" + CynoVioLoggerTest.PROJECT_KEY
                + "','serviceZone':'REAL','enableCrashReporter':true}"));
        JSONObject listener = send("toast://logger/setLoggerListener", "{'success':'OnSent','filter':'OnFiltered','save':'OnSaved','error':'OnError'}");
        assertSuccess(listener);
        assertSuccess(send("toast://logger/setUserField", "{'key':'Stage','value':'7'}"));
        assertSuccess(send("toast://logger/log", "{'level':'warn','message':'from unity','userFields':{'scene':'menu'}}"));
        assertSuccess(send("toast://logger/exception", "{'logLevel':'ERROR','logType':'CRASH_FROM_UNITY',"
                + "'message':'NullReferenceException','dmpData':'c3RhY2s='}"));

        JSONObject log = Collected.await(collector, Collected.log(CynoVioLoggerTest.PROJECT_KEY, "NORMAL"));
        assertEquals("from unity", log.getString("body"));
        assertEquals("WARN", log.getString("logLevel"));
        assertEquals("7", log.getString("Stage"));
        assertEquals("menu", log.getString("scene"));
        JSONObject crash = Collected.await(collector, Collected.log(CynoVioLoggerTest.PROJECT_KEY, "CRASH_FROM_UNITY"));
        assertEquals("unity-cs", crash.getString("CrashStyle"));
        assertEquals("c3RhY2s=", crash.getString("dmpData"));

        // The listener tells Unity of the sent log, under the transaction of setLoggerListener.
        JSONObject sent = awaitMessage("OnSent",
                m -> "from unity".equals(m.optJSONObject("payload").optJSONObject("log").optString("message")));
        assertEquals("toast://logger/listener/success", sent.getJSONObject("header").getString("uri"));
        assertEquals(listener.getString("transactionId"), sent.getJSONObject("header").getString("transactionId"));
        assertEquals("WARN", sent.getJSONObject("payload").getJSONObject("log").getString("level"));
        CynoVioLogger.setLoggerListener(null);

        // A logger of its own per project key, named in the URI.
        String projectKey = "unity-" + UUID.randomUUID();
        assertSuccess(send("toast://logger/" + projectKey + "/initialize", "{'projectKey':'" + projectKey + "','serviceZone':'REAL','setting':'DEFAULT'}"));
        assertSuccess(send("toast://logger/" + projectKey + "/setUserField", "{'key':'Tier','value':'gold'}"));
        assertSuccess(send("toast://logger/" + projectKey + "/log", "{'type':'GAME','level':'error','message':'boss'}"));
        JSONObject own = Collected.await(collector, Collected.log(projectKey, "GAME"));
        assertEquals("ERROR", own.getString("logLevel"));
        assertEquals("gold", own.getString("Tier"));
    }

    @Test
    public void requestsThatCanNotRunAreRefused() throws Exception {
        JSONObject unknownProject = send("toast://logger/unknown-" + UUID.randomUUID() + "/log", "{'type':'GAME','level':'INFO','message':'lost'}");
        assertFalse(unknownProject.getBoolean("isSuccessful"));
        assertEquals(20000, unknownProject.getInt("resultCode"));
        assertEquals(CommonPluginResultCode.INVALID_PARAMETER.getCode(), send("toast://logger/log", null).getInt("resultCode"));
        assertEquals(CommonPluginResultCode.NOT_SUPPORTED_URI.getCode(), send("toast://logger/nothing/here", "{}").getInt("resultCode"));
        // An action that throws (no such level) still answers.
        assertEquals(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode(),
                send("toast://logger/log", "{'level':'LOUD','message':'m'}").getInt("resultCode"));
    }
}
