package com.cynovio.android.indicator;

import androidx.annotation.NonNull;

/**
 * 지표 항목 이름. 공통 항목은 항상 수집하고, 사용자 항목은 런칭에서 옵션 정책을 켜고
 * 사용자가 setOptionalPolicies 로 고른 경우에만 수집한다.
 */
final class IndicatorKeys {

    private static final String[] COMMON_KEYS = {
            "toastSDKVersion", "tcProjectID", "deviceModel", "manufacturer", "scrRes", "platform",
            "platformVersion", "appVersion", "appIdentifier", "networkType", "setupID", "initID",
            "activityID", "userID", "carrier", "carrierCode", "deviceCountryCode", "usimCountryCode",
            "languageCode"
    };

    private static final String[] USER_KEYS = {
            "ip", "androidID", "adid", "appDetail", "macAddr", "bthList"
    };

    private IndicatorKeys() {
    }

    @NonNull
    static String[] getCommonKeys() {
        return COMMON_KEYS.clone();
    }

    @NonNull
    static String[] getUserKeys() {
        return USER_KEYS.clone();
    }
}
