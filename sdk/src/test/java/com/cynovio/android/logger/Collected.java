package com.cynovio.android.logger;

import com.cynovio.stubs.LogCollectorServer;

import org.json.JSONObject;

import java.util.function.Predicate;

/** Waits for a log that reached the stand-in collector. */
public final class Collected {

    private Collected() {
    }

    public static JSONObject await(LogCollectorServer collector, Predicate<JSONObject> test) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            for (JSONObject log : collector.getLogs()) {
                if (test.test(log)) {
                    return log;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("No such log reached the collector: " + collector.getLogs());
    }

    public static Predicate<JSONObject> log(String projectKey, String logType) {
        return log -> projectKey.equals(log.optString("projectName")) && logType.equals(log.optString("logType"));
    }
}
