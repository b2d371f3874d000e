/*
 * Translates an integer billing status code into the SDK's result code and, when no message is
 * supplied, a fixed fallback text. Both switches group the input codes the same way, so a code's
 * result and its message always agree. For example, 60050 and 907135005 both map to 2 and both
 * read "Service is unavailable.". Any unlisted input falls to 9999 and "Unknown error.". The class
 * is stateless, and its methods can be called in any order.
 */
package helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;

public class ErrorCodes {

    // Maps a billing status code to the SDK's result code.
    public static int toErrorCode(int code) {
        // Several inputs share an output, and some pass through unchanged: 0 gives 0 and 5 gives
        // 5. The seven codes in the "fatal" group (-1, 1, 6, 60056, 60001, 60004, 60005) all give
        // 6, and so do the six 90713500x codes listed further down.
        switch (code) {
            case 0:
                return 0;
            case 5:
                return 5;
            case 60000:
                return 1;
            case -1:
            case 1:
            case 6:
            case 60056:
            case 60001:
            case 60004:
            case 60005:
                return 6;
            case 60002:
            case 60007:
            case 60054:
                return 3;
            case 60003:
            case 60006:
                return 4;
            case 60050:
                return 2;
            case 60051:
                return 7;
            case 60052:
            case 60053:
                return 8;
            case 907135000:
            case 907135001:
            case 907135002:
            case 907135003:
            case 907135006:
            case 907135007:
                return 6;
            case 907135004:
                // This is the only input that maps to a negative result, -3, and it pairs with the
                // timeout text in getErrorMessage.
                return -3;
            case 907135005:
                return 2;
            default:
                return 9999;
        }
    }

    /**
     * A non-empty caller message, as TextUtil.isEmpty judges it, wins outright. Otherwise the text
     * is chosen by the same case grouping as toErrorCode, so a case added to one switch needs its
     * twin in the other to keep results and messages aligned.
     */
    @NonNull
    public static String getErrorMessage(int code, @Nullable String message) {
        if (!TextUtil.isEmpty(message)) {
            return message;
        }

        // Example: code 60003 with a null message skips the early return and yields "Requested
        // product is unavailable.", matching toErrorCode's 4 for the same code.
        switch (code) {
            case 0:
                return "Success.";
            case 5:
                return "Developer error.";
            case 60000:
                return "User canceled.";
            case -1:
            case 1:
            case 6:
            case 60056:
            case 60001:
            case 60004:
            case 60005:
                return "Fatal error during the API action.";
            case 60002:
            case 60007:
            case 60054:
                return "API version is not supported.";
            case 60003:
            case 60006:
                return "Requested product is unavailable.";
            case 60050:
                return "Service is unavailable.";
            case 60051:
                return "Failure to purchase since product is already owned.";
            case 60052:
            case 60053:
                return "Failure to consume since product is not owned.";
            case 907135000:
            case 907135001:
            case 907135002:
            case 907135003:
            case 907135006:
            case 907135007:
                return "Fatal error during the API action.";
            case 907135004:
                return "Timeout communicating with service.";
            case 907135005:
                return "Service is unavailable.";
            default:
                return "Unknown error.";
        }
    }
}
