package com.cynovio.android.iap.onestore.payloads;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.util.TextUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New payloads are always created as AppKeyPayload. Either payload shape can be read back.
 */
public class DeveloperPayloadFactory {

    /**
     * Create a developer payload for the purchase.
     *
     * @param appKey     The app key whose hash is stored in the payload.
     * @param paymentSeq The payment sequence stored in the payload.
     * @return A payload to include in the purchase request.
     * @throws NoSuchAlgorithmException Thrown when the hash algorithm is not supported.
     */
    @NonNull
    public static DeveloperPayload create(String appKey, String paymentSeq) throws NoSuchAlgorithmException {
        return new AppKeyPayload(appKey, paymentSeq);
    }

    /**
     * Parse Base64string.<br/>
     * See also {@link #create(String, String)}.
     *
     * @param base64String Base64 encoded string.
     * @return The developer payload instance or null if the base64 string is empty or invalid.
     * @throws JSONException Thrown when the input base64 string has incorrect format.
     */
    @Nullable
    public static DeveloperPayload parse(@Nullable String base64String) throws JSONException {
        // Null or empty input gives null rather than an error.
        if (TextUtil.isEmpty(base64String)) {
            return null;
        }

        String parsedString;
        // Malformed Base64 and non-JSON text also give null, so only a well-formed JSON object
        // reaches the shape checks below.
        try {
            parsedString = new String(Base64.decode(base64String, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return null;
        }

        JSONObject json;
        try {
            json = new JSONObject(parsedString);
        } catch (JSONException e) {
            return null;
        }

        // AppKeyPayload is tried first. If its keys are missing, UserKeyPayload is tried, and a
        // JSONException from that reaches the caller.
        try {
            return new AppKeyPayload(json);
        } catch (JSONException e) {
            return new UserKeyPayload(json);
        }
    }

    /**
     * Parse developer payload from purchase data.
     *
     * @param purchase A purchase data object.
     * @return The developer payload instance or null if the developer payload in the purchase data is missing or invalid.
     * @throws JSONException Thrown when the input base64 string has incorrect format.
     */
    @Nullable
    public static DeveloperPayload fromPurchase(@NonNull PurchaseData purchase) throws JSONException {
        String developerPayload = purchase.getDeveloperPayload();
        // An empty payload string is left to parse, which returns null for it.
        if (developerPayload == null) {
            return null;
        }

        return parse(developerPayload);
    }
}
