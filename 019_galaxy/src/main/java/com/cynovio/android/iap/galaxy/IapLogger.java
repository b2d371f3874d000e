package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.galaxy.client.GalaxyStoreException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 인앱 결제 서비스 로그 유틸입니다.
 */
class IapLogger {

    /**
     * The constant LOG_TAG.
     */
    private static final String LOG_TAG = "cynovio-iap";
    /**
     * 갤럭시 스토어 주문 번호에 대한 로그 필드 키입니다.
     */
    private static final String KEY_ORDER_ID = "orderId";

    /**
     * 간단한 로그를 출력합니다.
     *
     * @param iapServiceHelper 인앱 결제 헬퍼 객체
     * @param action           액션 타입
     * @param message          로그 메시지
     * @param userId           사용자 ID
     */
    static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String action, @NonNull String message,
                    @Nullable String userId) {
        // The simple overloads log at DEBUG. Every overload that takes an IapResult logs at ERROR,
        // even when that result is null.
        log(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    /**
     * 간단한 로그를 출력합니다.
     *
     * @param iapServiceHelper 인앱 결제 헬퍼 객체
     * @param action           액션 타입
     * @param message          로그 메시지
     * @param userId           사용자 ID
     * @param userLogs         사용자가 정의한 로그 필드
     */
    static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable Map<String, ?> userLogs) {
        log(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, null, userLogs);
    }

    /**
     * 인앱 결제 직후 로그를 출력합니다.
     *
     * @param iapServiceHelper   인앱 결제 헬퍼 객체
     * @param action             액션 타입
     * @param message            로그 메시지
     * @param userId             사용자 ID
     * @param galaxyProductOrder 구매한 상품에 대한 응답 객체 (갤럭시 스토어)
     */
    static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String action, @NonNull String message,
                    @Nullable String userId,
                    @Nullable com.cynovio.android.iap.galaxy.client.PurchaseData galaxyProductOrder) {
        log(iapServiceHelper, LogLevel.DEBUG, action, message, userId, null, galaxyProductOrder, null);
    }

    /**
     * 오류 발생 시 로그를 출력합니다.
     *
     * @param iapServiceHelper 인앱 결제 헬퍼 객체
     * @param action           액션 타입
     * @param message          로그 메시지
     * @param userId           사용자 ID
     * @param result           에러 결과
     * @param iapProduct       에러가 발생한 인앱 결제 관련 상품 정보
     */
    static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable IapResult result, @Nullable IapProduct iapProduct) {
        // When no product is given the map stays null and no product fields are added.
        Map<String, Object> userLogs = null;

        if (iapProduct != null) {
            userLogs = new HashMap<>();

            // This overload passes no store order, so its "productID" does not clash with the
            // order's "productID" field.
            userLogs.put("productSeq", iapProduct.getProductSequence());
            userLogs.put("productID", iapProduct.getProductId());
            userLogs.put("productType", iapProduct.getProductType());
            userLogs.put("productActivated", iapProduct.isActivated());
        }

        log(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, null, userLogs);
    }

    /**
     * 오류 발생 시 로그를 출력합니다.
     *
     * @param iapServiceHelper   인앱 결제 헬퍼 객체
     * @param action             액션 타입
     * @param message            로그 메시지
     * @param userId             사용자 ID
     * @param result             에러 결과
     * @param galaxyProductOrder 구매한 상품에 대한 응답 객체 (갤럭시 스토어)
     */
    static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable IapResult result,
                    @Nullable com.cynovio.android.iap.galaxy.client.PurchaseData galaxyProductOrder) {
        log(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, galaxyProductOrder, null);
    }

    /**
     * 오류 발생 시 로그를 출력합니다.
     *
     * @param iapServiceHelper 인앱 결제 헬퍼 객체
     * @param action           액션 타입
     * @param message          로그 메시지
     * @param userId           사용자 ID
     * @param result           에러 결과
     */
    static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable IapResult result) {
        log(iapServiceHelper, LogLevel.ERROR, action, message, userId, result, null, null);
    }

    /**
     * 로그를 출력합니다.
     *
     * @param iapServiceHelper   인앱 결제 헬퍼 객체
     * @param logLevel           로그 레벨
     * @param action             액션 타입
     * @param message            로그 메시지
     * @param userId             사용자 ID
     * @param result             에러 결과
     * @param galaxyProductOrder 구매한 상품에 대한 응답 객체 (갤럭시 스토어)
     * @param userLogs           사용자가 정의한 로그 필드
     */
    private static void log(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull LogLevel logLevel, @NonNull String action,
                            @NonNull String message, @Nullable String userId, @Nullable IapResult result,
                            @Nullable com.cynovio.android.iap.galaxy.client.PurchaseData galaxyProductOrder,
                            @Nullable Map<String, ?> userLogs) {
        // These four fields are always present; the ones after them appear only when their inputs
        // are given.
        Map<String, Object> userFields = new HashMap<>();
        userFields.put("action", action);
        userFields.put("appKey", iapServiceHelper.getAppKey());
        userFields.put("serviceZone", iapServiceHelper.getServiceZone().name());
        userFields.put("storeCode", iapServiceHelper.getStoreCode());

        // A null user ID leaves the key out instead of storing a null value.
        if (userId != null) {
            userFields.put("userID", userId);
        }

        Throwable cause = null;
        // A result whose cause is null still logs its code and message, but no detail fields.
        if (result != null) {
            userFields.put("errorCode", result.getCode());
            userFields.put("errorMessage", result.getMessage());
            cause = result.getCause();
        }

        if (cause != null) {
            // The two type checks are independent. A cause of any other type adds no "detail*"
            // fields and no "source".
            if (cause instanceof MobillException) {
                MobillException mobillException = (MobillException) cause;
                MobillResult mobillResult = mobillException.getResult();

                userFields.put("detailErrorCode", mobillResult.getCode());
                userFields.put("detailErrorMessage", mobillResult.getMessage());
                userFields.put("source", "MOBILL");
            }

            if (cause instanceof GalaxyStoreException) {
                GalaxyStoreException galaxyStoreException = (GalaxyStoreException) cause;
                com.cynovio.android.iap.galaxy.client.GalaxyStoreResult galaxyResult = galaxyStoreException.getResult();

                userFields.put("detailErrorCode", galaxyResult.getCode());
                userFields.put("detailErrorMessage", galaxyResult.getDescription());
                userFields.put("source", "GALAXY");
            }
        }

        if (galaxyProductOrder != null) {
            // These three values are stored even when null, since HashMap accepts null values.
            userFields.put("paymentID", galaxyProductOrder.getPaymentId());
            userFields.put("productID", galaxyProductOrder.getProductId());
            userFields.put("txtReceipt", galaxyProductOrder.getReceipt());

            String orderId = galaxyProductOrder.getOrderId();
            // The order ID is skipped when null or empty, so "orderId" appears only when the store
            // returned one.
            if (!TextUtil.isEmpty(orderId)) {
                userFields.put(KEY_ORDER_ID, orderId);
            }
        }

        if (userLogs != null) {
            // Caller fields are merged last, so a key such as "userID" or "action" given here
            // replaces the value set above.
            userFields.putAll(userLogs);
        }

        // Every entry is sent under the fixed "cynovio-iap" tag, together with the level chosen
        // by the calling overload.
        AuditLogger.getInstance(iapServiceHelper.getContext()).log(
                LOG_TAG, logLevel, message, userFields);
    }

}
