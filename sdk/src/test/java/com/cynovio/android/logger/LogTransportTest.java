package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.storage.ObjectsFile;
import com.cynovio.stubs.LogCollectorServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogTransportTest {

    private static final long WAIT = 10000;
    private static final String BASE_URL = "https://127.0.0.3";

    private static LogCollectorServer collector;

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private Application app;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new LogCollectorServer();
    }

    @AfterClass
    public static void stopCollector() {
        collector.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        collector.setFailing(false);
    }

    private CoreLogger startLogger(String key) throws MalformedURLException {
        CoreLogger logger = new CoreLogger(app, BASE_URL, ApiVersion.V2, key, "1.0");
        logger.setListener(new CoreLogger.Listener() {
            @Override
            public void onSent(LogData item) {
                events.add("sent:" + item.getLogMessage());
            }

            @Override
            public void onFiltered(LogData item, LogFilter filter) {
                events.add("filtered:" + item.getLogMessage() + ":" + filter.getName());
            }

            @Override
            public void onStored(LogData item) {
                events.add("stored:" + item.getLogMessage());
            }

            @Override
            public void onFailed(LogData item, Exception e) {
                events.add("failed:" + item.getLogMessage());
            }
        });
        logger.start();
        return logger;
    }

    private static LogData log(String message) {
        LogData data = new LogData();
        data.setLogLevel(LogLevel.INFO);
        data.setLogMessage(message);
        return data;
    }

    private void awaitEvent(String expected) throws InterruptedException {
        String event;
        while ((event = events.poll(WAIT, TimeUnit.MILLISECONDS)) != null) {
            if (event.equals(expected)) {
                return;
            }
        }
        fail("no event " + expected);
    }

    private JSONObject awaitReceived(String message) throws InterruptedException {
        return collector.awaitLog(log -> message.equals(log.optString("body")), WAIT);
    }

    @Test
    public void logsAreEnrichedFilteredAndSent() throws Exception {
        CoreLogger logger = startLogger("transport-key");
        logger.addFilter(new LogFilter("DropFilter", true) {
            @Override
            public int filter(LogData data) {
                return "drop me".equals(data.getLogMessage()) ? 1 : 0;
            }
        });
        logger.addEnricher(item -> Collections.<String, Object>singletonMap("enriched", item.getLogMessage()));

        logger.log(log("drop me"));
        logger.log(log("keep me"));

        awaitEvent("filtered:drop me:DropFilter");
        JSONObject received = awaitReceived("keep me");
        assertNotNull(received);
        assertEquals("keep me", received.getString("enriched"));
        assertEquals("transport-key", received.getString("projectName"));
        assertEquals("1.0", received.getString("projectVersion"));
        assertEquals("cynovio-sdk", received.getString("logSource"));
        assertEquals("DEFAULT", received.getString("logType"));
        assertFalse(received.getString("transactionID").isEmpty());
        awaitEvent("sent:keep me");
    }

    @Test
    public void failedLogsAreStoredAndSentAgainWhenTheNetworkComesBack() throws Exception {
        collector.setFailing(true);
        startLogger("offline-key").log(log("offline log"));
        awaitEvent("stored:offline log");
        File dir = new File(app.getFilesDir(), "cynovio/logger/offline-key");
        String[] files = dir.list();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith(".tlog"));

        collector.setFailing(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(awaitReceived("offline log"));
        awaitEvent("sent:offline log");
    }

    @Test
    public void logsOfTheOldToastDirectoryAreMigratedAndSent() throws Exception {
        File oldDir = new File(app.getFilesDir(), "toast/logger/migrated-key");
        assertTrue(oldDir.mkdirs());
        com.pridalio.android.logger.LogData old = new com.pridalio.android.logger.LogData();
        old.put("body", "old log");
        old.put("transactionID", "old-transaction");
        new ObjectsFile<com.pridalio.android.logger.LogData>(new File(oldDir, UUID.randomUUID() + ".tlog"))
                .saveObjects(Collections.singletonList(old), false);

        startLogger("migrated-key").log(log("new log"));

        assertNotNull(awaitReceived("new log"));
        JSONObject migrated = awaitReceived("old log");
        assertNotNull(migrated);
        assertEquals("old-transaction", migrated.getString("transactionID"));
        assertEquals(0, oldDir.list().length);
    }
}
