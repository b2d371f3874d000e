/*
 * Maps server error codes 40401 and 404000 to result 105, and every other code to 104.
 */
package com.cynovio.android.push.flow;

class ErrorCodeMapper {
    static int toResultCode(int errorCode) {
        switch (errorCode) {
            case 40401:
            case 404000:
                return 105;
            default:
                return 104;
        }
    }
}
