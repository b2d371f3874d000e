package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

import java.util.Map;

import org.json.JSONObject;

/**
 * Represents a result of the purchase reservation in the server.
 *
 * @see MyCardMobillClient#reservePurchase(MyCardMobillReservationParams)
 */
public final class MyCardMobillReservation extends MobillReservation {
    private static final String MARKET_TOKEN_KEY = "marketToken";

    MyCardMobillReservation(@NonNull JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Gets the auth code of the purchase.
     *
     * @return the auth code.
     */
    @NonNull
    public String getAuthCode() {
        // The auth code is the "marketToken" entry of the reservation extras. Validate.notNull
        // rejects a reservation whose extras or token is missing.
        final Map<String, Object> extras = super.getExtras();
        Validate.notNull(extras, "Extras cannot be null.");
        final String token = (String) extras.get(MARKET_TOKEN_KEY);
        Validate.notNull(token, "Auth code cannot be null.");
        return token;
    }
}
