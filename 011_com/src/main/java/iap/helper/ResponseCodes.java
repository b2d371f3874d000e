/*
 * Static helpers that fold billing response codes into a fixed known set and turn a code into a
 * readable message. They share no state, and getErrorMessage accepts raw or normalized codes.
 */
package iap.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;

public class ResponseCodes {

    // Known billing response codes keep their value; anything else becomes the unknown code.
    public static int normalizeCode(int responseCode) {
        switch (responseCode) {
            case -3:
            case -2:
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12: {
                return responseCode;
            }

            default: {
                // E.g. 9 or 10 both become 9999, which has no case in getErrorMessage and
                // therefore reads "Unknown error.".
                return 9999;
            }
        }
    }

    @NonNull
    public static String getErrorMessage(int responseCode, @Nullable String message) {
        // A non-empty caller message always wins; the table below applies only when the message is
        // absent or empty, e.g. (7, "") gives the already-owned text.
        if (!TextUtil.isEmpty(message)) {
            return message;
        }

        // Cases cover exactly the codes normalizeCode keeps, so every normalized code except 9999
        // gets a specific text.
        switch (responseCode) {
            case -3:
                return "Timeout communicating with service.";

            case -2:
                return "Requested feature is not supported.";

            case 12:
                return "A network error occurred during the operation.";

            case -1:
                return "Store service is not connected.";

            case 7:
                return "Failure to purchase since product is already owned.";

            case 4:
                return "Requested product is unavailable.";

            case 2:
                return "Service is unavailable.";

            case 0:
                return "Success.";

            case 3:
                return "API version is not supported.";

            case 1:
                return "User canceled.";

            case 5:
                return "Developer error.";

            case 6:
                return "Fatal error during the API action.";

            case 8:
                return "Failure to consume since product is not owned.";

            default:
                return "Unknown error.";
        }
    }
}
