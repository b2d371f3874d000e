package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class QuerySubscriptionsStatusResponse extends MobillResponse {

    QuerySubscriptionsStatusResponse(@NonNull String jsonResults) throws JSONException {
        super(jsonResults);
    }

    @NonNull
    List<MobillSubscriptionStatus> getSubscriptionsStatus() throws JSONException {
        // "result" is the array of subscriptions, in the server's order.
        JSONArray jsonArray = getJSONObject().getJSONArray("result");
        List<MobillSubscriptionStatus> subscriptionsStatus = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            subscriptionsStatus.add(new MobillSubscriptionStatus(jsonArray.getJSONObject(i)));
        }
        return subscriptionsStatus;
    }
}
