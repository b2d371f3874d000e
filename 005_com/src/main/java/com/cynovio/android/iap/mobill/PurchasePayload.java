package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 게임 관련정보를 담는 페이로드 이다. ({@link #getPayload(String)} 함수 {@link #KEY_DEVELOPER_PAYLOAD}를 사용하여 개발사용 페이로드 정보를 가져올 수 있다.)
 */
public class PurchasePayload {
    /**
     * 결제 정보
     */
    public static final String KEY_IAP_PAYLOAD = "iapPayload";
    /**
     * 개발사 결제 정보
     */
    public static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    /**
     * Gamebase 결제 정보
     */
    public static final String KEY_GAMEBASE_PAYLOAD = "gamebasePayload";

    @NonNull
    private final JSONObject jsonObject;

    /**
     * The JSONObject is stored as given and read on every getPayload call.
     */
    PurchasePayload(@NonNull JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * 결제 정보를 가져온다.
     *
     * @param key 결제 정보가 담긴 키
     * @return 결제 정보
     * @see #KEY_DEVELOPER_PAYLOAD
     * @see #KEY_GAMEBASE_PAYLOAD
     * @see #KEY_IAP_PAYLOAD
     */
    @Nullable
    public String getPayload(@NonNull String key) {
        // Any key may be passed, not just the three KEY_ constants. Keys absent from the object
        // may yield null.
        return JsonUtil.getOptionalString(jsonObject, key);
    }
}
