package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: the push API server. Keeps the tokens registered with
 * {@code POST /push/v2.3/appkeys/{appKey}/tokens} (an "oldToken" in the body is replaced), answers
 * {@code GET} and {@code DELETE .../tokens/{token}} (result code 40401 for a token it doesn't hold),
 * keeps each user's tag ids at {@code .../uids/{uid}/tag-ids} (GET, POST adds, PUT replaces, DELETE
 * removes the {@code tagIds} of the query) and the delivery events posted to
 * {@code /push/v2.0/appkeys/{appKey}/message-delivery-receipts}. Told to fail, it answers HTTP 500.
 */
public class PushApiServer extends StandInServer {
    private static final Pattern TOKENS = Pattern.compile("/push/v2\\.3/appkeys/([^/]+)/tokens(?:/(.+))?");
    private static final Pattern TAG_IDS = Pattern.compile("/push/v2\\.3/appkeys/([^/]+)/uids/([^/]+)/tag-ids");
    private static final Pattern EVENTS = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/message-delivery-receipts");

    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> tagIds = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    public PushApiServer() throws IOException {
        super("push");
    }

    /** The token as registered (the request body, with dates added), or null. */
    public JSONObject getToken(String appKey, String token) {
        return tokens.get(appKey + "/" + token);
    }

    public Set<String> getTagIds(String appKey, String userId) {
        return tagIds.get(appKey + "/" + userId);
    }

    /** The delivery events received, each with its "appKey". */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        if ((m = TOKENS.matcher(path)).matches()) {
            serveToken(exchange, method, m.group(1), m.group(2), body);
        } else if ((m = TAG_IDS.matcher(path)).matches()) {
            serveTagIds(exchange, method, m.group(1) + "/" + m.group(2), body);
        } else if ((m = EVENTS.matcher(path)).matches() && "POST".equals(method)) {
            synchronized (this) {
                events.add(new JSONObject(body).put("appKey", m.group(1)));
            }
            answer(exchange, ok());
        } else {
            respond(exchange, 404, "");
        }
    }

    private void serveToken(HttpExchange exchange, String method, String appKey, String token, String body)
            throws IOException, JSONException {
        if (token == null && "POST".equals(method)) {
            JSONObject record = new JSONObject(body);
            Object oldToken = record.remove("oldToken");
            if (oldToken != null) {
                tokens.remove(appKey + "/" + oldToken);
            }
            String now = now();
            record.put("updatedDateTime", now).put("activatedDateTime", now);
            tokens.put(appKey + "/" + record.getString("token"), record);
            answer(exchange, ok());
            return;
        }
        JSONObject record = token == null ? null : tokens.get(appKey + "/" + token);
        if (record == null) {
            answer(exchange, header(false, 40401, "Token not found."));
        } else if ("GET".equals(method)) {
            answer(exchange, ok().put("token", record));
        } else if ("DELETE".equals(method)) {
            tokens.remove(appKey + "/" + token);
            answer(exchange, ok());
        } else {
            respond(exchange, 404, "");
        }
    }

    private void serveTagIds(HttpExchange exchange, String method, String key, String body)
            throws IOException, JSONException {
        Set<String> held = tagIds.computeIfAbsent(key, k -> new LinkedHashSet<>());
        synchronized (held) {
            if ("PUT".equals(method)) {
                held.clear();
            }
            if ("POST".equals(method) || "PUT".equals(method)) {
                JSONArray received = new JSONObject(body).getJSONArray("tagIds");
                for (int i = 0; i < received.length(); i++) {
                    held.add(received.getString(i));
                }
            } else if ("DELETE".equals(method)) {
                String query = exchange.getRequestURI().getQuery();
                held.removeAll(Arrays.asList(query.substring(query.indexOf('=') + 1).split(",")));
            }
            answer(exchange, ok().put("tagIds", new JSONArray(held)));
        }
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }
}
