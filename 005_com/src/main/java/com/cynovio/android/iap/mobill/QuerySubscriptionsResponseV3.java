/*
 * Parses the subscription query response: parseSubscriptions reads the top-level result array and
 * turns each element, in order, into a MobillPurchase.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class QuerySubscriptionsResponseV3 extends MobillResponse {
    QuerySubscriptionsResponseV3(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }

    @NonNull
    List<MobillPurchase> parseSubscriptions() throws JSONException {
        final JSONArray itemsJsonArray = getJSONObject().getJSONArray("result");
        final List<MobillPurchase> subscriptionList = new ArrayList<>();

        // An empty array gives an empty list, while a missing result key or any non-object element
        // throws JSONException.
        for (int i = 0, size = itemsJsonArray.length(); i < size; i++) {
            subscriptionList.add(new MobillPurchase(itemsJsonArray.getJSONObject(i)));
        }

        return subscriptionList;
    }
}
