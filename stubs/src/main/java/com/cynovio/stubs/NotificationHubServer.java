package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: the notification hub (address book and event gateway). Keeps the token contacts of each
 * app key (header X-NC-APP-KEY): {@code POST /address-book-sdk/v1.0/recipients/{uid}/contacts/tokens}
 * registers one, {@code PUT .../tokens/{previous}} replaces one, {@code GET .../tokens/{token}} and
 * {@code DELETE /address-book-sdk/v1.0/contacts/tokens/{token}} (query contactType) read and remove
 * one; a contact it doesn't hold gets result code 404000. It keeps the events posted to
 * {@code /v1.0/PUSH/messages/{id}/recipient-index/{i}/contact-index/{i}/status/{status}}.
 * Told to fail, it answers HTTP 500.
 */
public class NotificationHubServer extends StandInServer {
    private static final Pattern RECIPIENT_TOKENS =
            Pattern.compile("/address-book-sdk/v1\\.0/recipients/([^/]+)/contacts/tokens(?:/(.+))?");
    private static final Pattern CONTACT_TOKEN = Pattern.compile("/address-book-sdk/v1\\.0/contacts/tokens/(.+)");
    private static final Pattern EVENT = Pattern.compile(
            "/v1\\.0/PUSH/messages/([^/]+)/recipient-index/([^/]+)/contact-index/([^/]+)/status/([^/]+)");

    private final Map<String, JSONObject> contacts = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    public NotificationHubServer() throws IOException {
        super("hub");
    }

    /** The contact as the hub answers it (with "uid" added), or null. */
    public JSONObject getContact(String appKey, String contactType, String token) {
        return contacts.get(appKey + "/" + contactType + "/" + token);
    }

    /** The events received: the body with appKey, messageId, recipientIndex, contactIndex, status. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String appKey = exchange.getRequestHeaders().getFirst("X-NC-APP-KEY");
        String query = exchange.getRequestURI().getQuery();
        String contactType = query != null && query.startsWith("contactType=") ? query.substring(12) : null;
        Matcher m;
        if ((m = RECIPIENT_TOKENS.matcher(path)).matches() && !"DELETE".equals(method)) {
            String key = m.group(2) == null ? null : appKey + "/" + contactType + "/" + m.group(2);
            if ("GET".equals(method)) {
                JSONObject contact = key == null ? null : contacts.get(key);
                answerContact(exchange, contact != null && m.group(1).equals(contact.getString("uid")) ? contact : null);
                return;
            }
            JSONObject received = new JSONObject(body);
            if ("PUT".equals(method)) {
                String previous = appKey + "/" + received.getString("contactType") + "/" + m.group(2);
                if (contacts.remove(previous) == null) {
                    answerContact(exchange, null);
                    return;
                }
            }
            String now = PushApiServer.now();
            JSONObject contact = new JSONObject()
                    .put("uid", m.group(1))
                    .put("contactType", received.getString("contactType"))
                    .put("token", received.getString("contact"))
                    .put("countryCode", received.getString("countryCode"))
                    .put("languageCode", received.getString("languageCode"))
                    .put("timezoneId", received.getString("timezoneId"))
                    .put("notificationAgreement", received.getBoolean("notificationAgreement"))
                    .put("adAgreement", received.getBoolean("adAgreement"))
                    .put("nightAdAgreement", received.getBoolean("nightAdAgreement"))
                    .put("deviceId", received.getString("deviceId"))
                    .put("updatedDateTime", now)
                    .put("activatedDateTime", now);
            contacts.put(appKey + "/" + contact.getString("contactType") + "/" + contact.getString("token"), contact);
            answerContact(exchange, contact);
        } else if ((m = CONTACT_TOKEN.matcher(path)).matches() && "DELETE".equals(method)) {
            boolean removed = contacts.remove(appKey + "/" + contactType + "/" + m.group(1)) != null;
            answer(exchange, removed ? ok() : notFound());
        } else if ((m = EVENT.matcher(path)).matches() && "POST".equals(method)) {
            synchronized (this) {
                events.add(new JSONObject(body).put("appKey", appKey).put("messageId", m.group(1))
                        .put("recipientIndex", m.group(2)).put("contactIndex", m.group(3)).put("status", m.group(4)));
            }
            answer(exchange, ok());
        } else {
            respond(exchange, 404, "");
        }
    }

    private static void answerContact(HttpExchange exchange, JSONObject contact) throws IOException, JSONException {
        answer(exchange, contact == null ? notFound() : ok().put("contact", contact));
    }

    private static JSONObject notFound() {
        return header(false, 404000, "Contact not found.");
    }
}
