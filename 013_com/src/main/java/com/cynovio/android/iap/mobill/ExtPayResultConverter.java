/*
 * Maps an external-payment response onto a numeric MobiLL code and a readable debug message. The
 * status string decides both. For ERROR with no message, the error code is translated through a
 * table of WebView load-error codes.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.TextUtil;

/**
 * SDK 외부결제 응답 결과를 MobiLL 처리 결과로 Convert 하는 클래스
 */
@SuppressWarnings("WeakerAccess")
public final class ExtPayResultConverter {

    /**
     * 응답 상태를 MobiLL 응답 코드로 변환한다.
     *
     * @param status 응답 상태
     * @return 응답 코드
     */
    public static int convertResponseStatus(@NonNull String status) {
        // The switch compares exactly, so only the upper-case constants match: a lower-case
        // "success" falls to the default 9999, while both error statuses share code 6.
        switch (status) {
            case ExtPayPurchaseResponse.Status.SUCCESS:
                return 0;
            case ExtPayPurchaseResponse.Status.CANCEL:
                return 1;
            case ExtPayPurchaseResponse.Status.ERROR_NOT_FOUND_GOOGLE_PLAY:
            case ExtPayPurchaseResponse.Status.ERROR:
                return 6;
            default:
                return 9999;
        }
    }

    /**
     * 응답 결과를 디버깅 메시지로 변환한다.
     *
     * @param response 응답 결과
     * @return 디버깅 메시지
     */
    @NonNull
    public static String convertResponseDebugMessage(@NonNull ExtPayPurchaseResponse response) {
        // Uses the same case-sensitive switch as convertResponseStatus, so any status outside the
        // four constants gives "Undefined error.".
        switch (response.getStatus()) {
            case ExtPayPurchaseResponse.Status.SUCCESS:
                return "Success.";
            case ExtPayPurchaseResponse.Status.CANCEL:
                return "User canceled.";
            case ExtPayPurchaseResponse.Status.ERROR:
                // A non-empty server message wins. Otherwise a zero code, which is the parse
                // default when none was sent, gives the generic fatal message.
                final String errorMessage = response.getErrorMessage();
                if (!TextUtil.isEmpty(errorMessage)) {
                    return errorMessage;
                } else {
                    final int errorCode = response.getErrorCode();
                    if (errorCode == 0) {
                        return "Fatal error during the API action.";
                    }

                    // Any other code is looked up as a WebView error; for example, -8 gives
                    // "Connection timed out.".
                    return toWebErrorMessage(errorCode);
                }

            case ExtPayPurchaseResponse.Status.ERROR_NOT_FOUND_GOOGLE_PLAY:
                // Reachable only for responses created through the Builder, since parsing never
                // yields this status.
                return "Not found Google Play.";
            default:
                return "Undefined error.";
        }
    }

    // WebViewClient Error 정보
    @NonNull
    private static String toWebErrorMessage(int errorCode) {
        // Codes outside -2 through -16, including -1 and any positive value, fall to the generic
        // message.
        switch (errorCode) {
            case -2: // WebViewClient.ERROR_HOST_LOOKUP
                return "Server or proxy hostname lookup failed";
            case -3: // WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME
                return "Unsupported authentication scheme (not basic or digest).";
            case -4: // WebViewClient.ERROR_AUTHENTICATION
                return "User authentication failed on server.";
            case -5: // WebViewClient.ERROR_PROXY_AUTHENTICATION
                return "User authentication failed on proxy.";
            case -6: // WebViewClient.ERROR_CONNECT
                return "Failed to connect to the server.";
            case -7: // WebViewClient.ERROR_IO
                return "Failed to read or write to the server.";
            case -8: // WebViewClient.ERROR_TIMEOUT
                return "Connection timed out.";
            case -9: // WebViewClient.ERROR_REDIRECT_LOOP
                return "Too many redirects.";
            case -10: // WebViewClient.ERROR_UNSUPPORTED_SCHEME
                return "Unsupported URI scheme.";
            case -11: // WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                return "Failed to perform SSL handshake.";
            case -12: // WebViewClient.ERROR_BAD_URL
                return "Malformed URL.";
            case -13: // WebViewClient.ERROR_FILE
                return "Generic file error.";
            case -14: // WebViewClient.ERROR_FILE_NOT_FOUND
                return "File not found.";
            case -15: // WebViewClient.ERROR_TOO_MANY_REQUESTS
                return "Too many requests during this load.";
            case -16: // WebViewClient.ERROR_UNSAFE_RESOURCE
                return "Resource load was canceled by Safe Browsing.";
            default: // ERROR_UNKNOWN = -1
                return "Generic error.";
        }
    }
}
