package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in: the log collector. Accepts {@code POST /{V2|V3}/log} with a JSON array of logs, keeps
 * what it received and answers a result for each log by its transactionID. Told to fail, it answers
 * HTTP 500, so that the client's offline path runs.
 */
public class LogCollectorServer extends StandInServer {

    private final List<JSONObject> logs = new ArrayList<>();

    public LogCollectorServer() throws IOException {
        super("collector");
    }

    /** The logs received so far; each has "apiVersion" ("V2" or "V3") added. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** Waits up to timeoutMillis for a log that the test matches; null if none came. */
    public synchronized JSONObject awaitLog(Predicate<JSONObject> test, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (JSONObject log : logs) {
                if (test.test(log)) {
                    return log;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/V[23]/log")) {
            respond(exchange, 404, "");
            return;
        }
        JSONArray received = new JSONArray(body);
        JSONArray results = new JSONArray();
        synchronized (this) {
            for (int i = 0; i < received.length(); i++) {
                JSONObject log = received.getJSONObject(i);
                log.put("apiVersion", path.substring(1, 3));
                logs.add(log);
                results.put(new JSONObject()
                        .put("resultCode", 0)
                        .put("resultMessage", "SUCCESS")
                        .put("transactionID", log.optString("transactionID")));
            }
            notifyAll();
        }
        JSONObject data = new JSONObject().put("resultList", results);
        answer(exchange, ok().put("body", new JSONObject().put("data", data)));
    }
}
