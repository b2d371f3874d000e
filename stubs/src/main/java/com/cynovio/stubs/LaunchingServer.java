package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in: the launching server. Answers
 * {@code GET /launching/v3.0/appkeys/{zoneKey}/configurations?subKey=launching.V1.{projectId}} with
 * the "launching" configuration it holds for that project, and with result code 90404 for a
 * project it doesn't know.
 */
public class LaunchingServer extends StandInServer {

    private final Map<String, JSONObject> configurations = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    public LaunchingServer() throws IOException {
        super("launching");
    }

    /** Holds the "launching" object ({"settings":{"ToastCore":{...}}}) for a project. */
    public void put(String projectId, JSONObject launching) {
        configurations.put(projectId, launching);
    }

    public void remove(String projectId) {
        configurations.remove(projectId);
    }

    public int getRequestCount() {
        return requests.get();
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException, JSONException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String prefix = "subKey=launching.V1.";
        if (!"GET".equals(exchange.getRequestMethod()) || !path.matches("/launching/v3\\.0/appkeys/[^/]+/configurations")
                || query == null || !query.startsWith(prefix)) {
            respond(exchange, 404, "");
            return;
        }
        JSONObject launching = configurations.get(query.substring(prefix.length()));
        JSONObject head = launching != null ? ok() : header(false, 90404, "Unregistered project.");
        answer(exchange, head.putOpt("launching", launching));
    }
}
