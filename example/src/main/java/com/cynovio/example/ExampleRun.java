package com.cynovio.example;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.stubs.LaunchingServer;
import com.cynovio.stubs.LogCollectorServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Starts the example app under Robolectric and prints what each SDK call gives back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void print(String call, Object value) {
        System.out.println(call + " -> " + value);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LaunchingServer launching = new LaunchingServer();
        LogCollectorServer collector = new LogCollectorServer();
        launching.put("example-project", new JSONObject(
                "{\"settings\":{\"ToastCore\":{\"feature\":{\"enable\":true}}}}"));

        print("CynoVioSdk.isInitialized()", CynoVioSdk.isInitialized());
        print("CynoVioSdk.getSdkVersion()", CynoVioSdk.getSdkVersion());
        CynoVioSdk.setDebugMode(true);
        print("CynoVioSdk.isDebugMode()", CynoVioSdk.isDebugMode());
        CynoVioSdk.setUserId("example-user");
        print("CynoVioSdk.getUserId()", CynoVioSdk.getUserId());
        print("CynoVioSdk.getDeviceId(context)", CynoVioSdk.getDeviceId(context));
        CynoVioSdk.setOptionalPolicies(Arrays.asList("androidID", "ip"));

        // The first Activity starts launching and the daily indicator.
        Robolectric.buildActivity(Activity.class).create();
        print("indicator sent", collector.awaitLog(log -> "FEATURE".equals(log.optString("logType")), 10000));
        launching.close();
        collector.close();
    }
}
