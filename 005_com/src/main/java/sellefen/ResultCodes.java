/*
 * Maps OneStore service response codes to this library's result codes and to default messages.
 * Both methods take the raw OneStore code, so a message must be looked up with the original code.
 * For example, getMessage(10, null) gives the login message, while getMessage(301, null) gives
 * "Unknown error.".
 */
package sellefen;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;

/**
 * Collection of result code static utility methods.
 */
public final class ResultCodes {

    /**
     * Converts the error code of OneStore service to result code.
     *
     * @param code Error code of OneStore service.
     * @return Result code.
     */
    public static int normalizeCode(int code) {
        int resultCode;
        // Codes 0 through 8 pass through unchanged, and 10 and 11 become 301 and 302. Codes 1007
        // to 1009 become -1 to -3. Anything else, including 9 and any negative code, becomes 9999.
        switch (code) {
            // OneStore
            case 0:
                resultCode = 0;
                break;

            case 1:
                resultCode = 1;
                break;

            case 2:
                resultCode = 2;
                break;

            case 3:
                resultCode = 3;
                break;

            case 4:
                resultCode = 4;
                break;

            case 5:
                resultCode = 5;
                break;

            case 6:
                resultCode = 6;
                break;

            case 7:
                resultCode = 7;
                break;

            case 8:
                resultCode = 8;
                break;

            case 10:
                // ONESTORE_LOGIN_REQUIRED
                resultCode = 301;
                break;

            case 11:
                // ONESTORE_UPDATE_OR_INSTALL_REQUIRED
                resultCode = 302;
                break;

            case 1007:
                resultCode = -1;
                break;

            case 1008:
                resultCode = -2;
                break;

            case 1009:
                resultCode = -3;
                break;

            default:
                resultCode = 9999;
                break;
        }
        return resultCode;
    }

    /**
     * Get result message.
     *
     * @param code    Error code of OneStore service.
     * @param message Result message.
     * @return If result message is null or empty, returns mapped message of code.
     */
    @NonNull
    public static String getMessage(int code, @Nullable String message) {
        // A non-empty message from the caller is returned as is, so the texts in the table below
        // are only defaults.
        if (TextUtil.isEmpty(message)) {
            // The cases are matched by value, so listing 2 after 8 does not change any result.
            switch (code) {
                case 0:
                    return "Success.";

                case 1:
                    return "User canceled.";

                case 3:
                    return "API version is not supported.";

                case 4:
                    return "Requested product is unavailable.";

                case 5:
                    return "Developer error.";

                case 6:
                    return "Fatal error during the API action.";

                case 7:
                    return "Failure to purchase since product is already owned.";

                case 8:
                    return "Failure to consume since product is not owned.";

                case 2:
                    return "Service is unavailable.";

                case 10:
                    // ONESTORE_LOGIN_REQUIRED
                    return "OneStore service is not logged in.";

                case 11:
                    // ONESTORE_UPDATE_OR_INSTALL_REQUIRED
                    return "OneStore service is not updated or installed.";

                case 1007:
                    return "Store service is not connected.";

                case 1008:
                    return "Requested feature is not supported.";

                case 1009:
                    return "Timeout communicating with service.";

                // Reached by 9 and by every other code that normalizeCode maps to 9999.
                default:
                    return "Unknown error.";
            }

        } else {
            return message;
        }
    }
}
