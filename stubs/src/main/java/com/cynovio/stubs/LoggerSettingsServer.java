package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the logger settings server (the console's Log & Crash settings). Answers
 * {@code GET /{V2}/{appKey}/logsconf} with {"status":200,"result":{...}} holding the settings it
 * keeps for that app key, and HTTP 404 for an app key it doesn't know. Any other path is 404 too.
 */
public class LoggerSettingsServer extends StandInServer {

    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();

    public LoggerSettingsServer() throws IOException {
        super("settings");
    }

    /** Holds the "result" object (log, session, crash, networkinsights, filter) for an app key. */
    public void put(String appKey, JSONObject result) {
        settings.put(appKey, result);
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject result = path.length == 4 && path[1].equals("V2") && path[3].equals("logsconf")
                ? settings.get(path[2]) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || result == null) {
            respond(exchange, 404, "");
            return;
        }
        answer(exchange, new JSONObject().put("status", 200).put("result", result));
    }
}
