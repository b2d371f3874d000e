/*
 * Converts OneStore SDK Response objects to org.json form and back. Status sits inside each
 * product, products sit inside the result, and the result sits inside the response. The writing
 * methods work inward through resultToJson, productsToJson and statusToJson, and the reading path
 * mirrors them through parseResponse, parseResult, parseProducts and parseStatus. Both directions
 * share the key constants in the nested interfaces, so a key renamed there changes both at once.
 * The converters report a JSONException by printing it and returning null instead of throwing.
 */
package com.cynovio.android.iap.onestore.v16.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseJson {

    /**
     * putOpt leaves out any key whose value is null, so a status with a null message yields only
     * the code.
     */
    @Nullable
    public static JSONObject statusToJson(@NonNull Response.Status status) {
        try {
            return new JSONObject()
                    .putOpt(StatusKeys.CODE_KEY, status.code)
                    .putOpt(StatusKeys.MESSAGE_KEY, status.message);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one object per product, in list order; the nested status is added only when it is
     * present.
     */
    @Nullable
    public static JSONArray productsToJson(@NonNull List<Response.Product> products) {
        try {
            JSONArray array = new JSONArray();
            for (Response.Product product : products) {
                JSONObject json = new JSONObject()
                        .putOpt(ProductKeys.APP_ID_KEY, product.appid)
                        .putOpt(ProductKeys.ID_KEY, product.id)
                        .putOpt(ProductKeys.NAME_KEY, product.name)
                        .putOpt(ProductKeys.TYPE_KEY, product.type)
                        .putOpt(ProductKeys.KIND_KEY, product.kind)
                        .putOpt(ProductKeys.VALIDITY_KEY, product.validity)
                        .putOpt(ProductKeys.PRICE_KEY, product.price)
                        .putOpt(ProductKeys.START_DATE_KEY, product.startDate)
                        .putOpt(ProductKeys.END_DATE_KEY, product.endDate)
                        .putOpt(ProductKeys.PURCHASABILITY_KEY, product.purchasability);
                if (product.status != null) {
                    // statusToJson can return null, and putOpt would then skip the key as well.
                    json.putOpt(ProductKeys.STATUS_KEY, statusToJson(product.status));
                }
                array.put(json);
            }
            return array;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * An absent or empty product list leaves the product key out entirely rather than writing an
     * empty array.
     */
    @Nullable
    public static JSONObject resultToJson(@NonNull Response.Result result) {
        try {
            JSONObject json = new JSONObject()
                    .putOpt(ResultKeys.CODE_KEY, result.code)
                    .putOpt(ResultKeys.MESSAGE_KEY, result.message)
                    .putOpt(ResultKeys.COUNT_KEY, result.count)
                    .putOpt(ResultKeys.TXID_KEY, result.txid)
                    .putOpt(ResultKeys.RECEIPT_KEY, result.receipt);
            List<Response.Product> productList = result.product;
            if (productList != null && !productList.isEmpty()) {
                json.putOpt(ResultKeys.PRODUCT_KEY, productsToJson(productList));
            }
            return json;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static JSONObject responseToJson(@NonNull Response response) {
        try {
            JSONObject json = new JSONObject()
                    .putOpt(ResponseKeys.API_VERSION_KEY, response.api_version)
                    .putOpt(ResponseKeys.IDENTIFIER_KEY, response.identifier)
                    .putOpt(ResponseKeys.METHOD_KEY, response.method);
            // Only a present result is nested; parseResponse reads a missing result key back as
            // null.
            if (response.result != null) {
                json.putOpt(ResponseKeys.RESULT_KEY, resultToJson(response.result));
            }
            return json;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null only when responseToJson fails.
     */
    @Nullable
    public static String responseToJsonString(@NonNull Response response) {
        JSONObject json = responseToJson(response);
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    /**
     * Malformed text makes the JSONObject constructor throw, which ends as a null return.
     */
    @Nullable
    public static Response jsonToResponse(@NonNull String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return parseResponse(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Missing keys become empty strings rather than null, because optString returns an empty
     * string for them. A field that was null when written therefore comes back as an empty string
     * after a round trip.
     */
    @Nullable
    private static Response parseResponse(@NonNull JSONObject json) {
        try {
            String apiVersion = json.optString(ResponseKeys.API_VERSION_KEY);
            String identifier = json.optString(ResponseKeys.IDENTIFIER_KEY);
            String method = json.optString(ResponseKeys.METHOD_KEY);
            // A missing or non-object result gives a null Result, since parseResult returns null
            // on null input.
            Response.Result result = parseResult(json.optJSONObject(ResponseKeys.RESULT_KEY));
            return new Response(apiVersion, identifier, method, result);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A missing count reads as 0, and the product list is null when the product key is absent. An
     * empty product list written by resultToJson therefore comes back as null.
     */
    @Nullable
    private static Response.Result parseResult(@Nullable JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        String code = json.optString(ResultKeys.CODE_KEY);
        String message = json.optString(ResultKeys.MESSAGE_KEY);
        String txid = json.optString(ResultKeys.TXID_KEY);
        String receipt = json.optString(ResultKeys.RECEIPT_KEY);
        int count = json.optInt(ResultKeys.COUNT_KEY);
        List<Response.Product> productList = parseProducts(json.optJSONArray(ResultKeys.PRODUCT_KEY));
        return new Response.Result(code, message, txid, receipt, count, productList);
    }

    /**
     * Rebuilds products field by field, in array order; each element must be a JSON object for the
     * cast to succeed.
     */
    @Nullable
    private static List<Response.Product> parseProducts(@Nullable JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        List<Response.Product> productList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = (JSONObject) jsonArray.get(i);

            String appid = json.optString(ProductKeys.APP_ID_KEY);
            String id = json.optString(ProductKeys.ID_KEY);
            String name = json.optString(ProductKeys.NAME_KEY);
            // optDouble yields NaN when price is missing or not numeric; optInt and optBoolean
            // below fall back to 0 and false.
            double price = json.optDouble(ProductKeys.PRICE_KEY);
            String kind = json.optString(ProductKeys.KIND_KEY);
            String type = json.optString(ProductKeys.TYPE_KEY);
            boolean purchasability = json.optBoolean(ProductKeys.PURCHASABILITY_KEY);
            int validity = json.optInt(ProductKeys.VALIDITY_KEY);
            String startDate = json.optString(ProductKeys.START_DATE_KEY);
            String endDate = json.optString(ProductKeys.END_DATE_KEY);
            // Status stays null when the product has no status object.
            Response.Status status = parseStatus(json.optJSONObject(ProductKeys.STATUS_KEY));
            Response.Product product = new Response.Product();
            product.appid = appid;
            product.id = id;
            product.name = name;
            product.type = type;
            product.kind = kind;
            product.validity = validity;
            product.price = price;
            product.startDate = startDate;
            product.endDate = endDate;
            product.purchasability = purchasability;
            product.status = status;
            productList.add(product);
        }
        return productList;
    }

    @Nullable
    private static Response.Status parseStatus(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }

        String code = json.optString(StatusKeys.CODE_KEY);
        String message = json.optString(StatusKeys.MESSAGE_KEY);
        return new Response.Status(code, message);
    }

    /**
     * Top-level key names used by both responseToJson and parseResponse.
     */
    interface ResponseKeys {
        String API_VERSION_KEY = "api_version";
        String IDENTIFIER_KEY = "identifier";
        String METHOD_KEY = "method";
        String RESULT_KEY = "result";
    }

    /**
     * Result keys. code and message share their names with StatusKeys, which works because they
     * sit in different JSON objects.
     */
    interface ResultKeys {
        String CODE_KEY = "code";
        String MESSAGE_KEY = "message";
        String TXID_KEY = "txid";
        String RECEIPT_KEY = "receipt";
        String COUNT_KEY = "count";
        String PRODUCT_KEY = "product";
    }

    /**
     * Product keys shared by productsToJson and parseProducts.
     */
    interface ProductKeys {
        String APP_ID_KEY = "appid";
        String ID_KEY = "id";
        String NAME_KEY = "name";
        String TYPE_KEY = "type";
        String KIND_KEY = "kind";
        String VALIDITY_KEY = "validity";
        String PRICE_KEY = "price";
        String START_DATE_KEY = "startDate";
        String END_DATE_KEY = "endDate";
        String PURCHASABILITY_KEY = "purchasability";
        String STATUS_KEY = "status";
    }

    interface StatusKeys {
        String CODE_KEY = "code";
        String MESSAGE_KEY = "message";
    }

}
