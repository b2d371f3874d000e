package com.cynovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.launching.LaunchingManager;
import com.cynovio.android.launching.LaunchingSettings;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.stubs.LaunchingServer;
import com.cynovio.stubs.LogCollectorServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CoreServerJobsTest {

    private static final long WAIT = 10000;

    private static LaunchingServer launching;
    private static LogCollectorServer collector;

    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        launching = new LaunchingServer();
        collector = new LogCollectorServer();
    }

    @AfterClass
    public static void stopServers() {
        launching.close();
        collector.close();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new day for the once-a-day job: once the jobs of earlier tests are done, the scheduler
        // reads this test's fresh preferences.
        CountDownLatch drained = new CountDownLatch(1);
        ScheduledJobManager.getInstance().execute(drained::countDown);
        drained.await();
        setField(ScheduledJobManager.getInstance(), "preferences", null);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static JSONObject launchingConfig(boolean featureEnabled, boolean optionalPolicy,
                                              String... excludedFields) throws Exception {
        JSONObject feature = new JSONObject().put("enable", featureEnabled)
                .put("excludeFields", new JSONArray(Arrays.asList(excludedFields)));
        JSONObject toastCore = new JSONObject().put("feature", feature)
                .put("legacy", new JSONObject().put("enable", false))
                .put("enableOptionalPolicy", optionalPolicy);
        return new JSONObject().put("settings", new JSONObject().put("ToastCore", toastCore));
    }

    @Test
    public void startingWithAProjectIdFetchesLaunchingAndSendsTheDailyIndicator() throws Exception {
        launching.put("project-daily", launchingConfig(true, false, "carrier"));
        Bundle metaData = new Bundle();
        metaData.putString("com.pridalio.sdk.ToastProjectId", "project-daily");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        CoreManager.getInstance().start(app);
        // The first Activity starts the processor: launching, then the indicator.
        Robolectric.buildActivity(Activity.class).create();

        JSONObject indicator = collector.awaitLog(
                log -> "project-daily".equals(log.optString("tcProjectID")), WAIT);
        assertNotNull(indicator);
        assertEquals("FEATURE", indicator.getString("logType"));
        assertEquals("V3", indicator.getString("apiVersion"));
        assertEquals("1.13.0", indicator.getString("toastSDKVersion"));
        // Without the optional policy only appDetail is added; excluded fields are left out.
        assertTrue(indicator.has("appDetail"));
        assertFalse(indicator.has("androidID"));
        assertFalse(indicator.has("carrier"));
        assertNotNull(collector.awaitLog(log -> "nbi".equals(log.optString("sdkFunction")), WAIT));
    }

    @Test
    public void optionalPoliciesChooseTheIndicatorKeysWhenLaunchingEnablesThem() throws Exception {
        launching.put("project-optional", launchingConfig(true, true));
        CoreProcessor processor = new CoreProcessor(app,
                new LaunchingManager(app, ServiceZone.ALPHA, "project-optional"),
                new IndicatorCollector(app, ServiceZone.ALPHA));
        processor.activate();
        processor.setOptionalPolicies(Collections.singletonList("ANDROIDID"));

        // The alpha zone sends the indicator as INDICATOR.
        JSONObject indicator = collector.awaitLog(log -> "INDICATOR".equals(log.optString("logType")), WAIT);
        assertNotNull(indicator);
        assertTrue(indicator.has("androidID"));
        assertFalse(indicator.has("appDetail"));
    }

    /** Launching is fetched off the UI thread, as the processor does. */
    private LaunchingSettings fetchLaunching(String projectId) throws Exception {
        LaunchingManager manager = new LaunchingManager(app, ServiceZone.REAL, projectId);
        return Executors.newSingleThreadExecutor().submit(manager::getLaunching).get();
    }

    @Test
    public void launchingIsCachedPerProjectAndAnUnknownProjectIsAudited() throws Exception {
        launching.put("project-cached", launchingConfig(true, true));
        LaunchingSettings fetched = fetchLaunching("project-cached");
        assertNotNull(fetched);
        assertTrue(fetched.isOptionalPolicyEnabled());

        // The server no longer knows the project (90404): the cached settings are used, and the
        // launching audit error 9001 is written.
        launching.remove("project-cached");
        LaunchingSettings cached = fetchLaunching("project-cached");
        assertNotNull(cached);
        assertTrue(cached.isOptionalPolicyEnabled());
        JSONObject audit = collector.awaitLog(log -> "project-cached".equals(log.optString("tcProjectID"))
                && log.optInt("errorCode") == 9001, WAIT);
        assertNotNull(audit);
        assertEquals("90404:Unregistered project.", audit.getString("errorMessage"));

        assertNull(fetchLaunching("project-never-seen"));
    }

    @Test
    public void auditLogsCarryTheAppFieldsAndUsageIsSentOncePerAppVersion() throws Exception {
        AuditLogger.getInstance(app).log("test-audit", LogLevel.WARN, "audit body",
                Collections.<String, Object>singletonMap("extra", "value"));
        JSONObject audit = collector.awaitLog(log -> "test-audit".equals(log.optString("logType")), WAIT);
        assertNotNull(audit);
        assertEquals("V2", audit.getString("apiVersion"));
        assertEquals("WARN", audit.getString("logLevel"));
        assertEquals("audit body", audit.getString("body"));
        assertEquals("value", audit.getString("extra"));
        assertEquals("Android", audit.getString("os"));
        assertEquals(CoreManager.getInstance().getDeviceId(app), audit.getString("deviceID"));

        SdkUsageAudit.logUsage(app, "test-module");
        SdkUsageAudit.logUsage(app, "test-module");
        // A restarted process with the same app version sends nothing more.
        Field sent = SdkUsageAudit.class.getDeclaredField("sentFunctions");
        sent.setAccessible(true);
        ((Map<?, ?>) sent.get(null)).clear();
        SdkUsageAudit.logUsage(app, "test-module");

        assertNotNull(collector.awaitLog(log -> "test-module".equals(log.optString("sdkFunction")), WAIT));
        Thread.sleep(500);
        long count = collector.getLogs().stream()
                .filter(log -> "test-module".equals(log.optString("sdkFunction"))).count();
        assertEquals(1, count);
    }
}
