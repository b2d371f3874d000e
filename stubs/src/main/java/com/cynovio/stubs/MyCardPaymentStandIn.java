package com.cynovio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: MyCard's payment server, which the bundled payment SDK (tw.com.beltetia) and its
 * payment module call. It serves the payment module's version and the module (PaymentApp.apk), and
 * the billing page of a trade (by the auth code that mobill gave the purchase). The page ends the
 * payment unpaid unless a test's own call {@link #setPaid} paid that trade; its script hands the
 * result to the SDK's WebView through {@code jsInterface.Call(result)}.
 */
public final class MyCardPaymentStandIn extends StandInServer {

    private final Map<String, JSONObject> paid = new ConcurrentHashMap<>();

    public MyCardPaymentStandIn() throws IOException {
        super("mycard");
    }

    /** A test's own call: the user paid this amount for the trade of this auth code. */
    public void setPaid(String authCode, String amount, String currency) {
        try {
            paid.put(authCode, new JSONObject().put("returnCode", "1").put("returnMsg", "Success.")
                    .put("payResult", "3").put("facTradeSeq", authCode).put("paymentType", "INGAME")
                    .put("amount", amount).put("currency", currency).put("myCardTradeNO", "MC" + authCode)
                    .put("myCardType", "1").put("promoCode", "").put("serialId", "SN" + authCode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if ("/paymentapp/version".equals(path)) {
            respond(exchange, 200, "{\"versionCode\":1,\"versionName\":\"1.0.0\",\"url\":\"https://"
                    + address("mycard") + "/paymentapp/PaymentApp.apk\"}");
        } else if ("/paymentapp/PaymentApp.apk".equals(path)) {
            respond(exchange, 200, "MyCard payment module (stand-in)");
        } else if ("/billing".equals(path) && query != null && query.startsWith("authCode=")) {
            JSONObject result = paid.get(query.substring("authCode=".length()));
            String answer = result != null ? result.toString()
                    : "{\"returnCode\":\"1\",\"returnMsg\":\"Payment not completed.\",\"payResult\":\"0\"}";
            respond(exchange, 200, "<html><body><script>jsInterface.Call('" + answer + "');</script></body></html>");
        } else {
            respond(exchange, 404, "");
        }
    }
}
