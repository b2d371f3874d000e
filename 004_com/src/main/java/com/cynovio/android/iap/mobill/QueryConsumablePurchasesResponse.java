package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class QueryConsumablePurchasesResponse extends MobillResponse {

    QueryConsumablePurchasesResponse(@NonNull String jsonResults) throws JSONException {
        super(jsonResults);
    }

    @NonNull
    List<MobillPurchase> getPurchases() throws JSONException {
        // "result" is the array of purchases, in the server's order.
        JSONArray jsonArray = getJSONObject().getJSONArray("result");
        List<MobillPurchase> purchases = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            purchases.add(new MobillPurchase(jsonArray.getJSONObject(i)));
        }
        return purchases;
    }
}
