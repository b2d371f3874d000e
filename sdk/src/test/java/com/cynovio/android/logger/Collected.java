package com.cynovio.android.logger;

import com.cynovio.stubs.LogCollectorServer;

import org.json.JSONObject;

import java.util.function.Predicate;

/** Waits for a log that reached the stand-in collector. */
public final class Collected {

    private Collected() {
    }

    public static JSONObject await(LogCollectorServer collector, Predicate<JSONObject> test) throws InterruptedException {
        JSONObject log = collector.awaitLog(test, 15000);
        if (log == null) {
            throw new AssertionError("No such log reached the collector: " + collector.getLogs());
        }
        return log;
    }

    public static Predicate<JSONObject> log(String projectKey, String logType) {
        return log -> projectKey.equals(log.optString("projectName")) && logType.equals(log.optString("logType"));
    }
}
