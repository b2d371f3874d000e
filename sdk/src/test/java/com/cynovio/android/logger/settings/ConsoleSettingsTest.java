package com.cynovio.android.logger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.stubs.LoggerSettingsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Updates console settings for the key on a worker thread, as the logger does. */
    private ConsoleSettings update(String appKey) throws InterruptedException {
        ConsoleSettings settings = new ConsoleSettings();
        Thread thread = new Thread(() -> settings.update(app, ApiVersion.V2, ServiceZone.REAL, appKey));
        thread.start();
        thread.join();
        return settings;
    }

    @Test
    public void consoleSettingsFallBackToTheSavedOnesThenToTheDefaults() throws Exception {
        String appKey = "settings-" + UUID.randomUUID();
        try (LoggerSettingsServer server = new LoggerSettingsServer()) {
            server.put(appKey, new JSONObject("{'api-version':'2.1.0','log':{'enable':true},"
                    + "'session':{'enable':false},'crash':{'enable':true},"
                    + "'networkinsights':{'enable':true,'urls':['https://example.invalid/a','']},"
                    + "'filter':{'logLevelFilter':{'enable':true,'logLevel':'error'},"
                    + "'logTypeFilter':{'enable':true,'logType':['SPAM']},"
                    + "'logDuplicateFilter':{'enable':true,'expiredTime':5}}}"));
            ConsoleSettings console = update(appKey);
            assertEquals("Console", console.getName());
            assertSavedValues(console);
        }

        // The server is gone: the settings saved for this key, then the defaults for a new key.
        ConsoleSettings saved = update(appKey);
        assertEquals("Preferences", saved.getName());
        assertSavedValues(saved);

        ConsoleSettings defaults = update("settings-" + UUID.randomUUID());
        assertEquals("Default", defaults.getName());
        assertTrue(defaults.isEnabledSessionLog());
        assertFalse(defaults.isEnabledLogLevelFilter());
        assertEquals(2, defaults.getDuplicateLogExpireTime());
    }

    private static void assertSavedValues(LoggerSettings settings) {
        assertEquals("2.1.0", settings.getApiVersion());
        assertTrue(settings.isEnabledNormalLog());
        assertFalse(settings.isEnabledSessionLog());
        assertTrue(settings.isEnabledLogLevelFilter());
        assertEquals(LogLevel.ERROR, settings.getFilterLogLevel());
        assertEquals(Collections.singletonList("SPAM"), settings.getFilterLogTypes());
        assertEquals(5, settings.getDuplicateLogExpireTime());
        assertTrue(settings.isEnabledNetworkInsights());
        assertEquals(Arrays.asList("https://example.invalid/a"), settings.getNetworkInsightsUrls());
    }
}
