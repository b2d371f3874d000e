package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * SDK 외부결제 예약 응답
 */
class ExtPayReservationResponse extends MobillResponse {
    ExtPayReservationResponse(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }

    /**
     * 결제 예약 정보
     *
     * @return 결제 예약 정보
     * @throws JSONException JSON 파싱 중 문제 발생
     */
    @NonNull
    MobillReservation toReservation() throws JSONException {
        // Throws JSONException when the body has no "result" object, and the client reports that
        // as a developer error.
        return new MobillReservation(getJSONObject().getJSONObject("result"));
    }
}
