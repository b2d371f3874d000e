/*
 * Converts numeric OneStore response codes into this program's result codes and into readable
 * messages. toResultCode keeps 0 through 8 unchanged, maps 10 and 11 to 301 and 302, maps 1007,
 * 1008 and 1009 to -1, -2 and -3, and turns every other code into 9999. getResultMessage returns a
 * non-empty result string from the response as is, and otherwise looks up a fixed message for the
 * code. The two methods are independent and share no state.
 */
package minotro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;

/**
 * ResponseCode utilities.
 */
public final class ResponseCodeUtil {
    /**
     * Converts a OneStore response code to a result code.
     *
     * @param responseCode The OneStore response code.
     * @return Result code.
     */
    public static int toResultCode(int responseCode) {
        // Code 9 has no case, so it ends in the default bucket with any other unlisted code; for
        // example, 9 returns 9999.
        switch (responseCode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            // The only remapped positive codes are these two; for example, 11 returns 302, not 11.
            case 10:
                return 301;
            case 11:
                return 302;
            case 1007:
                return -1;
            case 1008:
                return -2;
            case 1009:
                return -3;
            default:
                return 9999;
        }
    }

    /**
     * Converts a OneStore response code to result message.
     *
     * @param responseCode   The OneStore response code.
     * @param responseResult The result string included in the response message.
     * @return Result message.
     */
    @NonNull
    public static String getResultMessage(int responseCode, @Nullable String responseResult) {
        // A null or empty responseResult is what selects the built-in table; for example, (0,
        // "OK") returns "OK", while (0, null) returns "Success.".
        if (!TextUtil.isEmpty(responseResult)) {
            return responseResult;
        }

        String result;
        switch (responseCode) {
            case 0:
                result = "Success.";
                break;
            case 1:
                result = "User canceled.";
                break;
            case 2:
                result = "Service is unavailable.";
                break;
            case 3:
                result = "API version is not supported.";
                break;
            case 4:
                result = "Requested product is unavailable.";
                break;
            case 5:
                result = "Developer error.";
                break;
            case 6:
                result = "Fatal error during the API action.";
                break;
            case 7:
                result = "Failure to purchase since product is already owned.";
                break;
            case 8:
                result = "Failure to consume since product is not owned.";
                break;
            case 1007:
                result = "Store service is not connected.";
                break;
            case 1009:
                result = "Timeout communicating with service.";
                break;
            case 1008:
                result = "Requested feature is not supported.";
                break;
            case 10:
                result = "OneStore service is not logged in.";
                break;
            case 11:
                result = "OneStore service is not updated or installed.";
                break;
            // Codes without a case here, such as 9 or 1010, get "Unknown error.", which matches
            // the codes that toResultCode maps to 9999.
            default:
                result = "Unknown error.";
                break;
        }

        return result;
    }
}
