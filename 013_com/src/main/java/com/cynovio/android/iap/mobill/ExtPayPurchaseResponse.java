/*
 * Carries the result of an SDK external-payment purchase: a status, an optional access token, a
 * debug error code and message, and a result URL. Instances come either from fromJsonString or
 * from the Builder. fromJsonString parses loosely and folds any unknown status into ERROR. The
 * Builder requires a non-empty status and URL but accepts any status string. toJsonString writes
 * the fields back under the same keys that fromJsonString reads.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 외부결제 구매 응답
 */
public final class ExtPayPurchaseResponse {
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_ERROR_MESSAGE = "errorMessage";
    /**
     * The same key strings are used for parsing and for toJsonString, so output from one can be
     * read by the other.
     */
    private static final String KEY_PURCHASE_RESULT_URL = "purchaseResultURL";
    /**
     * Access token
     */
    @Nullable
    private final String accessToken;
    /**
     * 응답 상태
     */
    @NonNull
    @Status
    private final String status;
    /**
     * status 가 ERROR 일때 디버그용 에러 코드
     */
    private final int errorCode;
    /**
     * status 가 ERROR 일때 디버그용 에러 메시지
     */
    @Nullable
    private final String errorMessage;
    /**
     * URL
     */
    @NonNull
    private final String purchaseResultUrl;

    private ExtPayPurchaseResponse(@Nullable String accessToken,
                                   @NonNull @Status String status,
                                   int errorCode,
                                   @Nullable String errorMessage,
                                   @NonNull String purchaseResultUrl) {
        this.accessToken = accessToken;
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.purchaseResultUrl = purchaseResultUrl;
    }

    /**
     * JSON 응답 결과를 이용하여 {@link ExtPayPurchaseResponse} 객체를 생성한다.
     *
     * @param jsonString 응답 결과 (JSON 형식)
     * @return {@link ExtPayPurchaseResponse} 객체
     */
    @Nullable
    public static ExtPayPurchaseResponse fromJsonString(@NonNull String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            // A missing token or message becomes null, and a missing error code becomes 0.
            String accessToken = json.optString(KEY_ACCESS_TOKEN, null);
            // optString without a fallback gives an empty string when the key is missing, which
            // toStatus maps to ERROR. The URL read below likewise becomes empty rather than null,
            // a value the Builder would reject.
            String statusString = json.optString(KEY_STATUS);
            int errorCode = json.optInt(KEY_ERROR_CODE, 0);
            String errorMessage = json.optString(KEY_ERROR_MESSAGE, null);
            String purchaseResultUrl = json.optString(KEY_PURCHASE_RESULT_URL);
            String status = toStatus(statusString);

            return new ExtPayPurchaseResponse(accessToken, status, errorCode, errorMessage, purchaseResultUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the text is not valid JSON.
        return null;
    }

    @NonNull
    @Status
    public static String toStatus(@Nullable String string) {
        // Matching ignores case, so "success" yields SUCCESS. Null, empty or any other text,
        // including ERROR_NOT_FOUND_GOOGLE_PLAY, yields ERROR.
        if (Status.SUCCESS.equalsIgnoreCase(string)) {
            return Status.SUCCESS;
        } else if (Status.CANCEL.equalsIgnoreCase(string)) {
            return Status.CANCEL;
        } else {
            return Status.ERROR;
        }
    }

    /**
     * Parses a decimal integer, so "42" gives 42. Null, empty, non-numeric or out-of-range text
     * gives 0.
     */
    public static int toCode(@Nullable String string) {
        int code;
        try {
            code = Integer.parseInt(string);
        } catch (Exception e) {
            code = 0;
        }
        return code;
    }

    @Nullable
    public String getAccessToken() {
        return this.accessToken;
    }

    @NonNull
    @Status
    public String getStatus() {
        return this.status;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Nullable
    public String getErrorMessage() {
        return this.errorMessage;
    }

    @NonNull
    public String getPurchaseResultUrl() {
        return this.purchaseResultUrl;
    }

    @NonNull
    @Override
    public String toString() {
        // The error message is left out of this text form.
        return "ExtPayPurchaseResponse{" +
                "accessToken='" + this.accessToken + '\'' +
                ", status=" + this.status +
                ", errorCode=" + this.errorCode +
                ", purchaseResultURL='" + this.purchaseResultUrl + '\'' +
                '}';
    }

    @Nullable
    public String toJsonString() {
        try {
            // putOpt skips null values, so a null token or message is left out of the output. The
            // int error code is always written, as 0 when unset.
            return new JSONObject()
                    .putOpt(KEY_ACCESS_TOKEN, this.accessToken)
                    .putOpt(KEY_STATUS, this.status)
                    .putOpt(KEY_ERROR_CODE, this.errorCode)
                    .putOpt(KEY_ERROR_MESSAGE, this.errorMessage)
                    .putOpt(KEY_PURCHASE_RESULT_URL, this.purchaseResultUrl)
                    .toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Source-only retention makes this a lint-time marker: nothing checks at runtime that a string
     * is one of these constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        String SUCCESS = "SUCCESS";
        String CANCEL = "CANCEL";
        String ERROR = "ERROR";
        /**
         * toStatus never produces this value, so it can only enter through the Builder.
         */
        String ERROR_NOT_FOUND_GOOGLE_PLAY = "ERROR_NOT_FOUND_GOOGLE_PLAY";
    }

    /**
     * {@link ExtPayPurchaseResponse} 객체를 생성하는 Builder 클래스
     */
    public static final class Builder {
        @Nullable
        private String accessToken;
        @Nullable
        private String status;
        /**
         * Left at 0 unless set.
         */
        private int errorCode;
        @Nullable
        private String errorMessage;
        @Nullable
        private String purchaseResultUrl;

        /**
         * Access Token을 설정한다.
         *
         * @param accessToken Access Token
         * @return Builder
         */
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 응답 상태를 설정한다.
         *
         * @param status 응답 상태
         * @return Builder
         */
        public Builder setStatus(@NonNull @Status String status) {
            // The value is stored as given, without being normalised through toStatus.
            this.status = status;
            return this;
        }

        /**
         * 디버그용 에러 코드를 설정한다.
         *
         * @param errorCode 디버그용 에러 코드
         * @return Builder
         */
        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /**
         * 디버그용 에러 메시지를 설정한다.
         *
         * @param errorMessage 디버그용 에러 메시지
         * @return Builder
         */
        public Builder setErrorMessage(@Nullable String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * 구매 결과 URL을 설정한다.
         *
         * @param url 구매 결과 URL
         * @return Builder
         */
        public Builder setPurchaseResultUrl(@NonNull String url) {
            this.purchaseResultUrl = url;
            return this;
        }

        /**
         * {@link ExtPayPurchaseResponse} 객체를 생성하여 반환한다.
         *
         * @return {@link ExtPayPurchaseResponse} 객체
         * @throws IllegalArgumentException status 또는 purchaseResultUrl 가 없는 경우 발생
         */
        public ExtPayPurchaseResponse build() {
            // Both checks must pass before construction; the token, error code and message are
            // optional.
            Validate.notNullOrEmpty(this.status, "Status cannot be null or empty.");
            Validate.notNullOrEmpty(this.purchaseResultUrl, "Purchase result URL cannot be null or empty.");

            return new ExtPayPurchaseResponse(this.accessToken, this.status, this.errorCode, this.errorMessage, this.purchaseResultUrl);
        }
    }
}
