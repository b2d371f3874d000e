package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.cynovio.android.CoreManager;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.stubs.LogCollectorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CynoVioLoggerTest {

    public static final String PROJECT_KEY = "logger-facade";

    private static volatile LogCollectorServer collector;
    /** What the handler in place before the logger's saw: had the crash log reached the collector? */
    private static final List<Boolean> crashSentBeforePreviousHandler = new CopyOnWriteArrayList<>();
    private static boolean initialized;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        collector = new LogCollectorServer();
        prepareOnce(app);
        CynoVioLogger.initialize(CynoVioLoggerConfiguration.newBuilder()
                .setProjectKey(PROJECT_KEY)
                .setEnabledCrashReporter(true)
                .build());
    }

    /**
     * The logger lives as long as the process: it starts once, with no activity created yet, after
     * this. Other tests that start it (e.g. through Unity) call this first and start it as above.
     */
    public static synchronized void prepareOnce(Application app) {
        if (!initialized) {
            initialized = true;
            ActivityLifecycleTracker.startTracking(app);
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashSentBeforePreviousHandler.add(
                    collector.getLogs().stream().anyMatch(CynoVioLoggerTest::isCrash)));
        }
    }

    /** CRASH, or CRASH_FROM_INACTIVATED_STATE when no session had started. */
    private static boolean isCrash(JSONObject log) {
        return log.optString("logType").matches("CRASH(_FROM_INACTIVATED_STATE)?");
    }

    @After
    public void tearDown() {
        collector.close();
    }

    @Test
    public void logsReachTheCollectorWithTheUserAndDeviceFields() throws Exception {
        List<LogEntry> sent = new CopyOnWriteArrayList<>();
        CynoVioLogger.setLoggerListener(new CynoVioLoggerListener() {
            public void onSuccess(LogEntry log) { sent.add(log); }
            public void onFilter(LogEntry log, LogFilter filter) { }
            public void onSave(LogEntry log) { }
            public void onError(LogEntry log, Exception e) { }
        });
        CynoVioSdk.setUserId("user-7");
        CynoVioLogger.setUserField("UserID", "mine");
        CynoVioLogger.setUserField("Level Name", "gold");
        LogEntry entry = LogEntry.newBuilder().setLogLevel(LogLevel.INFO).setLogMessage("hello")
                .setUserField("Body", "text").build();
        CynoVioLogger.log(entry);
        LoggerManager.getInstance().getLogger(PROJECT_KEY).fatal("GAME", "over", Collections.singletonMap("score", 3));

        JSONObject log = Collected.await(collector, Collected.log(PROJECT_KEY, "NORMAL"));
        assertEquals("hello", log.getString("body"));
        assertEquals("INFO", log.getString("logLevel"));
        assertEquals("user-7", log.getString("UserID"));
        assertEquals("mine", log.getString("reserved_UserID"));
        assertEquals("text", log.getString("reserved_Body"));
        assertEquals("gold", log.getString("Level_Name"));
        assertEquals(CynoVioSdk.getDeviceId(RuntimeEnvironment.getApplication()), log.getString("DeviceID"));
        assertEquals(CoreManager.getInstance().getSessionId(), log.getString("launchedID"));
        assertEquals("1.13.0", log.getString("SdkVersion"));
        assertTrue(log.getString("Platform").startsWith("Android"));
        assertFalse(log.has("DeviceModel"));

        JSONObject fatal = Collected.await(collector, Collected.log(PROJECT_KEY, "GAME"));
        assertEquals("FATAL", fatal.getString("logLevel"));
        assertEquals(3, fatal.getInt("score"));
        assertEquals("gold", fatal.getString("Level_Name"));

        long end = System.currentTimeMillis() + 10000;
        while (sent.stream().noneMatch(s -> entry.getTransactionId().equals(s.getTransactionId()))) {
            assertTrue("The listener heard of the sent log.", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        CynoVioLogger.setLoggerListener(null);
    }

    @Test
    public void anUncaughtExceptionIsSentAsACrashBeforeThePreviousHandlerRuns() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join(20000);

        assertEquals(Collections.singletonList(true), crashSentBeforePreviousHandler);
        JSONObject crash = Collected.await(collector, CynoVioLoggerTest::isCrash);
        assertEquals(PROJECT_KEY, crash.getString("projectName"));
        assertEquals("FATAL", crash.getString("logLevel"));
        assertEquals("java.lang.IllegalStateException: boom", crash.getString("body"));
        assertEquals("android-java", crash.getString("CrashStyle"));
        String dump = new String(Base64.decode(crash.getString("dmpData"), Base64.NO_WRAP));
        assertTrue(dump.contains("MODEL: ") && dump.contains("IllegalStateException: boom"));
        assertTrue(crash.has("DeviceModel"));
    }

    @Test
    public void reportSendsHandledAndOutsideExceptionLogs() throws Exception {
        CynoVioLogger.report("caught", new IllegalArgumentException("bad input"), Collections.singletonMap("stage", 2));
        CynoVioLogger.report(new ExceptionLog.Builder().setLogType("CRASH_FROM_UNITY").setLogLevel(LogLevel.ERROR)
                .setLogMessage("NullReferenceException").setCrashStyle("unity-cs").setCrashSymbolMethod("none")
                .setCrashDumpData("c3RhY2s=").build());

        JSONObject handled = Collected.await(collector, Collected.log(PROJECT_KEY, "HANDLED"));
        assertEquals("caught", handled.getString("body"));
        assertEquals("android-java", handled.getString("CrashStyle"));
        assertEquals("proguard", handled.getString("SymMethod"));
        assertEquals(2, handled.getInt("stage"));
        String dump = new String(Base64.decode(handled.getString("dmpData"), Base64.NO_WRAP));
        assertTrue(dump.contains("IllegalArgumentException: bad input"));

        JSONObject unity = Collected.await(collector, Collected.log(PROJECT_KEY, "CRASH_FROM_UNITY"));
        assertEquals("unity-cs", unity.getString("CrashStyle"));
        assertEquals("c3RhY2s=", unity.getString("dmpData"));
    }

    @Test
    public void aSessionLogIsSentWhenTheFirstActivityIsCreated() throws Exception {
        // The SDK starts anew with this test's application, whose activities its start tracks.
        Field initialized = CynoVioSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        CynoVioSdk.initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).create();

        JSONObject session = Collected.await(collector, Collected.log(PROJECT_KEY, "SESSION"));
        assertFalse(session.getString("SessionID").isEmpty());
        assertTrue(session.has("NetworkType"));
    }
}
