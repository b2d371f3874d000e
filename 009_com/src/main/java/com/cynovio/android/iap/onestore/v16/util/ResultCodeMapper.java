/*
 * Translates OneStore result codes, which arrive as strings, into this library's numeric error
 * codes and default messages. Both public methods parse the code once, test the two success
 * strings first, and then walk the same chain of range checks in the same order, so a change to
 * one chain must be copied to the other. The ranges do not overlap. Any code that is not numeric,
 * or that falls outside them, ends at 9999 or Unknown error.
 */
package com.cynovio.android.iap.onestore.v16.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;

public final class ResultCodeMapper {

    // Maps a OneStore result code to the IAP result code.
    public static int toErrorCode(@NonNull String resultCode) {
        // For example, 9100 parses to 9100 and returns 1, 0005 parses to 5 and returns 5, and
        // -1002 falls in the unavailable range and returns 2.
        int code = parseResultCode(resultCode);
        if (isSuccess(resultCode)) {
            return 0;
        } else if (isDeveloperError(code) || isConnectionError(code)) {
            return 5;
        } else if (isFatalError(code)) {
            return 6;
        } else if (isReceiptVerificationError(code)) {
            return 103;
        } else if (isPurchaseError(code) || isBillingError(code) || isItemError(code) || isServerError(code) ||
                isAuthError(code) || isSdkError(code) || isClientError(code)) {
            // This is the same result as isFatalError above, so a caller cannot tell these groups
            // apart by code alone.
            return 6;
        } else if (isUserCanceled(code)) {
            return 1;
        } else if (isServiceUnavailable(code)) {
            return 2;
        } else if (isNotUpdatedOrInstalled(code)) {
            return 302;
        }
        return 9999;
    }

    /**
     * A non-empty resultMessage from the SDK always wins; only when it is empty is a default
     * chosen, by the same branches as toErrorCode.
     */
    @NonNull
    public static String getErrorMessage(@NonNull String resultCode, @Nullable String resultMessage) {
        if (!TextUtil.isEmpty(resultMessage)) {
            return resultMessage;
        }

        int code = parseResultCode(resultCode);
        if (isSuccess(resultCode)) {
            return "Success.";
        } else if (isDeveloperError(code) || isConnectionError(code)) {
            return "Developer error.";
        } else if (isFatalError(code)) {
            return "Fatal error during the API action.";
        } else if (isReceiptVerificationError(code)) {
            return "Receipt verification error.";
        } else if (isPurchaseError(code) || isBillingError(code) || isItemError(code) || isServerError(code) ||
                isAuthError(code) || isSdkError(code) || isClientError(code)) {
            return "Fatal error during the API action.";
        } else if (isUserCanceled(code)) {
            return "User canceled.";
        } else if (isServiceUnavailable(code)) {
            return "Service is unavailable.";
        } else if (isNotUpdatedOrInstalled(code)) {
            return "OneStore service is not updated or installed.";
        }
        return "Unknown error.";
    }

    /**
     * Any parse failure, including a null code or a non-numeric one such as SP00, yields
     * Integer.MAX_VALUE, which matches none of the ranges.
     */
    private static int parseResultCode(@Nullable String resultCode) {
        try {
            return Integer.parseInt(resultCode);
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Compared as raw strings because SP00 does not parse as a number; the numeric value of 0000
     * would match no range.
     */
    private static boolean isSuccess(@NonNull String resultCode) {
        return "0000".equals(resultCode) || "SP00".equals(resultCode);
    }

    private static boolean isDeveloperError(int resultCode) {
        // Parsing 0005 drops the leading zeros, so this matches 5; the two checks below match 6
        // and 10 the same way.
        return resultCode == Integer.parseInt("0005");
    }

    private static boolean isFatalError(int resultCode) {
        return resultCode == Integer.parseInt("0006");
    }

    private static boolean isReceiptVerificationError(int resultCode) {
        return resultCode == Integer.parseInt("0010");
    }

    private static boolean isPurchaseError(int resultCode) {
        return 1000 <= resultCode && resultCode <= 1029;
    }

    private static boolean isBillingError(int resultCode) {
        return 2001 <= resultCode && resultCode <= 2107;
    }

    private static boolean isItemError(int resultCode) {
        return 3001 <= resultCode && resultCode <= 3211;
    }

    private static boolean isServerError(int resultCode) {
        return 4100 <= resultCode && resultCode <= 5407;
    }

    private static boolean isAuthError(int resultCode) {
        return resultCode == 9001;
    }

    private static boolean isUserCanceled(int resultCode) {
        return resultCode == 9100;
    }

    private static boolean isSdkError(int resultCode) {
        // && binds tighter than ||, so this matches 9000 or the range 9113 to 9116.
        return resultCode == 9000 || 9113 <= resultCode && resultCode <= 9116;
    }

    private static boolean isClientError(int resultCode) {
        // Covers -4 through -1, plus the single codes -1000 and -5000.
        return -4 <= resultCode && resultCode <= -1 || resultCode == -1000 || resultCode == -5000;
    }

    private static boolean isConnectionError(int resultCode) {
        return resultCode == -1004;
    }

    private static boolean isServiceUnavailable(int resultCode) {
        return -1003 <= resultCode && resultCode <= -1001;
    }

    private static boolean isNotUpdatedOrInstalled(int resultCode) {
        return -3002 <= resultCode && resultCode <= -3000;
    }

}
