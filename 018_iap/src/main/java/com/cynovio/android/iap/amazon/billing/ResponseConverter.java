/*
 * Classifies an integer result code into this package's response code and a message.
 * toResponseCode maps 0 to 0, 1 or 2 to 6, 5 to 5, 7 to 1, and anything else to 9999. toMessage
 * uses the same predicates, so a code and its fallback text always agree.
 */
package com.cynovio.android.iap.amazon.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;

final class ResponseConverter {
    public static int toResponseCode(int resultCode) {
        // The checks run in order and the first match wins. For example, 2 fails isOkCode, passes
        // isFatalCode and yields 6, while 3 matches nothing and yields 9999.
        return isOkCode(resultCode) ? 0 :
                isFatalCode(resultCode) ? 6 :
                        isDeveloperCode(resultCode) ? 5 :
                                isUserCanceledCode(resultCode) ? 1 :
                                        9999;
    }

    @NonNull
    public static String toMessage(int resultCode, @Nullable String debugMessage) {
        // A debug message that TextUtil.isEmpty rejects is skipped in favour of the fixed text
        // chosen from the code.
        if (!TextUtil.isEmpty(debugMessage)) {
            return debugMessage;
        }

        return isOkCode(resultCode) ? "Success." :
                isFatalCode(resultCode) ? "Fatal error during the API action." :
                        isDeveloperCode(resultCode) ? "Developer error." :
                                isUserCanceledCode(resultCode) ? "User canceled." :
                                        "Unknown error.";
    }

    private static boolean isOkCode(int resultCode) {
        return resultCode == 0;
    }

    private static boolean isFatalCode(int resultCode) {
        return 1 == resultCode || 2 == resultCode;
    }

    private static boolean isDeveloperCode(int resultCode) {
        return resultCode == 5;
    }

    private static boolean isUserCanceledCode(int resultCode) {
        return resultCode == 7;
    }
}
