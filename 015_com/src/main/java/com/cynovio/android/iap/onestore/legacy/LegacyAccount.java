package com.cynovio.android.iap.onestore.legacy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.security.HashAlgorithm;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NHN IAP OneStore 구버젼 계정 정보를 나타냅니다.
 */
public class LegacyAccount {
    private final String sequence;
    private final String product;
    private final String userIdHash;

    private static final String KEY_SEQUENCE = "pS";
    private static final String KEY_PRODUCT = "p";
    private static final String KEY_USER_ID_HASH = "uId";

    /**
     * All three keys are required. A missing key makes getString throw JSONException, so a partly
     * filled account is never built.
     */
    private LegacyAccount(@NonNull JSONObject object) throws JSONException {
        sequence = object.getString(KEY_SEQUENCE);
        product = object.getString(KEY_PRODUCT);
        userIdHash = object.getString(KEY_USER_ID_HASH);
    }

    /**
     * NHN IAP OneStore 구버젼 계정 정보 생성자.
     *
     * @param jsonString 계정을 나타내는 JSON 문자열
     * @throws JSONException JSON 파싱 관련 오류
     */
    public LegacyAccount(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Parses base 16 and returns base 10, for example "1f" gives "31" and "-a" gives "-10". An
     * empty or non-hex string returns null instead of throwing.
     */
    @Nullable
    private static String hexToDecimal(@NonNull String hex) {
        try {
            return new BigInteger(hex, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 결제 정보 ID를 반환합니다.
     *
     * @return 결제 정보 ID
     */
    @Nullable
    public String getSequence() {
        return hexToDecimal(sequence);
    }

    /**
     * 제품 정보를 반환합니다.
     *
     * @return 제품 정보
     */
    @Nullable
    public String getProduct() {
        return hexToDecimal(product);
    }

    /**
     * 사용자 ID 일치 여부를 반환합니다.
     *
     * @param userId 체크할 사용자 ID
     * @return 사용자 ID 일치 여부.
     * @throws NoSuchAlgorithmException MD5 크립토 알고리즘 미지원
     */
    public boolean matchesUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        // An empty stored hash never matches. The comparison ignores case, so digests that differ
        // only in letter case still match.
        if (!TextUtils.isEmpty(userIdHash)) {
            return userIdHash.equalsIgnoreCase(HashAlgorithm.md5()
                    .hash(userId)
                    .toString());
        }

        return false;
    }
}
