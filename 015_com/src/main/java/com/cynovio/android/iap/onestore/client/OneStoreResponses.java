package com.cynovio.android.iap.onestore.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;

import org.json.JSONException;

/**
 * OneStoreResult response functions class.
 */
public class OneStoreResponses {
    /**
     * The Response Code key
     */
    private static final String RESPONSE_CODE_KEY = "responseCode";

    /**
     * The purchase intent key
     */
    static final String PURCHASE_INTENT_KEY = "purchaseIntent";

    /**
     * The login intent key
     */
    static final String LOGIN_INTENT_KEY = "loginIntent";

    /**
     * Extract the result from intent data.
     *
     * @param intent the intent
     * @return the result
     */
    @NonNull
    static OneStoreResult resultFromIntent(@Nullable Intent intent) {
        // A null intent has no extras to read, so it counts as an error rather than as a missing
        // code.
        if (intent == null) {
            return OneStoreResult.RESULT_ERROR;
        }
        // getExtras() may return null; resultFromBundle turns that into an error.
        return resultFromBundle(intent.getExtras());
    }

    /**
     * Extract the result from bundle data.
     * A missing response code means success.
     *
     * @param bundle the bundle
     * @return the result
     */
    @NonNull
    static OneStoreResult resultFromBundle(@Nullable Bundle bundle) {
        if (bundle == null) {
            return OneStoreResult.RESULT_ERROR;
        }

        // Read untyped so that a value of the wrong type can be rejected instead of throwing on a
        // cast.
        Object code = bundle.get(RESPONSE_CODE_KEY);
        if (code == null) {
            return OneStoreResult.RESULT_OK;
        } else if (code instanceof Integer) {
            // Only an Integer code is mapped. A code stored as any other type falls through to an
            // error.
            return OneStoreResult.fromCode((int) code);
        } else {
            return OneStoreResult.RESULT_ERROR;
        }
    }

    /**
     * Create purchase data.
     *
     * @param signedData the signed data
     * @param signature  the signed data signature
     * @return the purchase data, or null if either argument is null or the data cannot be parsed
     */
    @Nullable
    static OneStorePurchase createPurchaseData(@Nullable String signedData, @Nullable String signature) {
        // Both the data and its signature are required. Either one alone yields no purchase.
        if (signedData == null || signature == null) {
            return null;
        }
        OneStorePurchase purchaseData = null;
        // Unparseable data also yields null, so callers cannot tell it apart from missing
        // arguments.
        try {
            purchaseData = new OneStorePurchase(signedData, signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseData;
    }
}
