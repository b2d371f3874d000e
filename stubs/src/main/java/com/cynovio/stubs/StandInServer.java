package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in: the base of the loopback servers that stand for the SDK's servers, which can't be had
 * here. Each stand-in listens with HTTPS on port 443 of its own loopback address, named in
 * cynovio-hosts.properties as {@code standin.<name>}; the same file maps the host fragments of the
 * code to that address. The certificate (standin.p12, made by the build with keytool) is trusted by
 * the tests and the example through javax.net.ssl.trustStore.
 */
public abstract class StandInServer implements HttpHandler, Closeable {

    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private volatile boolean failing;

    protected StandInServer(String name) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(address(name), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The loopback address that cynovio-hosts.properties gives the stand-in of this name. */
    public static String address(String name) throws IOException {
        Properties hosts = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/cynovio-hosts.properties")) {
            hosts.load(in);
        }
        return hosts.getProperty("standin." + name);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Told to fail, the stand-in answers every request with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (failing) {
                respond(exchange, 500, "");
                return;
            }
            serve(exchange, body);
        } catch (JSONException e) {
            respond(exchange, 400, "");
        } catch (RuntimeException e) {
            respond(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Answers one request; body is the request body as text. A body it can't read is answered HTTP 400. */
    protected abstract void serve(HttpExchange exchange, String body) throws IOException, JSONException;

    /** Answers one request with its body as bytes; a stand-in that takes binary bodies overrides it. */
    protected void serve(HttpExchange exchange, byte[] body) throws IOException, JSONException {
        serve(exchange, new String(body, StandardCharsets.UTF_8));
    }

    protected static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Answers HTTP 200 with the JSON. */
    protected static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
        respond(exchange, 200, answer.toString());
    }

    /** The head of the servers' answers: {"header":{"isSuccessful":..,"resultCode":..,"resultMessage":..}}. */
    protected static JSONObject header(boolean successful, int code, String message) {
        return json("header", json("isSuccessful", successful, "resultCode", code, "resultMessage", message));
    }

    protected static JSONObject ok() {
        return header(true, 0, "SUCCESS");
    }

    /** A JSON object of the keys and values given in turn; a null value leaves its key out. */
    public static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
