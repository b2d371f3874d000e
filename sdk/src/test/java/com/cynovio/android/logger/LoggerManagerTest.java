package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.DefaultSettings;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.logger.settings.UserSettings;
import com.cynovio.stubs.LogCollectorServer;
import com.cynovio.stubs.LoggerSettingsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoggerManagerTest {

    private Application app;
    private LogCollectorServer collector;
    private final String appKey = "project-" + UUID.randomUUID();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CynoVioSdk.initialize(app);
        collector = new LogCollectorServer();
    }

    @After
    public void tearDown() {
        collector.close();
    }

    private Logger newLogger(LoggerSettings settings) {
        return LoggerManager.getInstance().newLogger(app,
                new LoggerConfiguration.Builder().setAppKey(appKey).setSettings(settings).build());
    }

    @Test
    public void newLoggerKeepsOneLoggerPerAppKey() {
        LoggerManager manager = LoggerManager.getInstance();
        assertFalse(manager.hasLogger(appKey));
        Logger logger = newLogger(new DefaultSettings());

        assertTrue(manager.hasLogger(appKey));
        assertSame(logger, manager.getLogger(appKey));
        assertThrows(IllegalStateException.class, () -> newLogger(new DefaultSettings()));
        assertThrows(IllegalStateException.class, () -> manager.getLogger("project-unknown"));
    }

    @Test
    public void filtersDropLogsAndTheListenerHearsEachOutcome() throws Exception {
        Logger logger = newLogger(UserSettings.newBuilder()
                .setEnabledSessionLog(false)
                .setEnabledLogLevelFilter(true).setFilterLogLevel(LogLevel.WARN)
                .setEnabledLogTypeFilter(true).setFilterLogTypes(Collections.singletonList("SPAM"))
                // Raised to the least window, 2 s.
                .setEnabledDuplicateLogFilter(true).setDuplicateLogExpireTime(0)
                .build());
        List<String> outcomes = new CopyOnWriteArrayList<>();
        logger.setListener(new Logger.LoggerListener() {
            public void onSuccess(Logger l, LogEntry log) { outcomes.add(log.getLogMessage() + ": sent"); }
            public void onFilter(Logger l, LogEntry log, LogFilter filter) { outcomes.add(log.getLogMessage() + ": " + filter.getName()); }
            public void onSave(Logger l, LogEntry log) { outcomes.add(log.getLogMessage() + ": saved"); }
            public void onError(Logger l, LogEntry log, Exception e) { outcomes.add(log.getLogMessage() + ": error"); }
        });

        logger.warn("NORMAL", "kept");
        logger.warn("NORMAL", "kept");
        logger.info("NORMAL", "too low");
        logger.error("SPAM", "spam");
        logger.log(LogEntry.newBuilder().setLogType("SESSION").setLogLevel(LogLevel.FATAL).setLogMessage("session").build());
        List<String> expected = Arrays.asList("kept: sent", "kept: DuplicateLogFilter", "too low: LogLevelFilter",
                "spam: LogTypeFilter", "session: SessionLogFilter");
        for (String outcome : expected) {
            await(outcomes, outcome);
        }
        assertEquals(new HashSet<>(expected), new HashSet<>(outcomes));

        // A collector that fails keeps the log for later; a log that can't be written as JSON fails.
        collector.setFailing(true);
        logger.error("NORMAL", "later");
        await(outcomes, "later: saved");
        collector.setFailing(false);
        logger.error("NORMAL", "not a number", Collections.singletonMap("ratio", Double.NaN));
        await(outcomes, "not a number: error");
    }

    @Test
    public void networkInsightsCheckTheUrlsOfTheSettingsAndSendTheResults() throws Exception {
        try (LoggerSettingsServer settings = new LoggerSettingsServer()) {
            settings.put(appKey, new JSONObject("{'api-version':'2.1.0','log':{'enable':true},"
                    + "'session':{'enable':true},'crash':{'enable':true},"
                    + "'networkinsights':{'enable':true,'urls':['https://127.0.0.4/ping']},"
                    + "'filter':{'logLevelFilter':{'enable':false,'logLevel':'DEBUG'},"
                    + "'logTypeFilter':{'enable':false,'logType':[]},"
                    + "'logDuplicateFilter':{'enable':false,'expiredTime':2}}}"));
            newLogger(new ConsoleSettings());

            JSONObject log = Collected.await(collector, Collected.log(appKey, "NETWORKINSIGHTS"));
            assertEquals("https://127.0.0.4/ping", log.getString("Url"));
            assertEquals(404, log.getInt("Status"));
            assertEquals("2.1.0", log.getString("NIVersion"));
            assertTrue(log.getLong("Latency") >= 0);
            assertTrue(log.getString("body").startsWith("NETWORKINSIGHTS [https://127.0.0.4/ping, 404, "));
        }
    }

    private static void await(List<String> outcomes, String outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!outcomes.contains(outcome)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No \"" + outcome + "\" in " + outcomes);
            }
            Thread.sleep(50);
        }
    }
}
