/*
 * Turns the MyCard SDK result intent into either the raw JSON of a successful payment or a
 * MyCardException with a mapped code. The proxy activity uses the request-code check to filter its
 * results and parseResult to build its broadcast.
 */
package com.cynovio.android.iap.mycard;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.cynovio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.baseLib.Config;

final class MyCardResultParser {
    // MyCard 결제 화면의 요청 코드
    static boolean isPurchaseRequestCode(int requestCode) {
        return requestCode == 9999;
    }

    static boolean isNotPurchaseRequestCode(int requestCode) {
        return !isPurchaseRequestCode(requestCode);
    }

    @NonNull
    static String parseResult(@NonNull Intent intent) throws MyCardException {
        final String rawResult = intent.getStringExtra(Config.PaySDK_Result);
        if (rawResult != null) {
            try {
                JSONObject resultData = new JSONObject(rawResult);
                int returnCode = 9;

                String errorCode = null;
                try {
                    // If returnCode isn't an integer, it stays 9 and the raw text is added to the
                    // message. For example, "A1" with returnMsg "x" gives "x (9:A1)". If
                    // returnCode is missing, JSONException leads to code 6.
                    returnCode = resultData.getInt("returnCode");
                } catch (Exception ignored) {
                    errorCode = resultData.getString("returnCode");
                }

                final String errorMsg = resultData.getString("returnMsg");

                // Only returnCode 1 with payResult 3 succeeds; payResult 2 throws toPaymentCode(2)
                // with "Payment failed (2)".
                if (returnCode == 1) {
                    final int payResult = resultData.getInt("payResult");
                    if (payResult == 3) {
                        return rawResult;
                    }

                    throw new MyCardException(MyCardCodes.toPaymentCode(payResult), "Payment failed (" + payResult + ")");
                }

                throw new MyCardException(MyCardCodes.toReturnCode(returnCode), errorMsg + " (" + returnCode + (TextUtil.isEmpty(errorCode) ? "" : ":" + errorCode) + ")");
            } catch (JSONException e) {
                // Any JSON error, such as a missing returnMsg or payResult, becomes code 6 with
                // the cause kept.
                throw new MyCardException(6, e.getMessage(), e);
            }
        }
        throw new MyCardException(6, "Result is null.");
    }
}
