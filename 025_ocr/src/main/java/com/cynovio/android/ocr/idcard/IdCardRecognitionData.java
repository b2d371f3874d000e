package com.cynovio.android.ocr.idcard;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.security.SecureString;

import java.util.Map;

/**
 * This holds one ID card recognition result. Field values live in a map keyed by field name, with
 * no fixed set of keys.
 */
public class IdCardRecognitionData {
    private final @NonNull Bitmap originBitmap;
    private final @NonNull Bitmap detectedBitmap;
    private final @NonNull String requestKey;
    private final @NonNull String resolution;
    private final @NonNull String idType;
    /**
     * The map is stored as given, and getIdCardValues returns that same instance. Changes made
     * through either reference are shared.
     */
    private final @NonNull Map<String, IdCardValue> idCardValues;
    private final @NonNull String originJsonData;

    /**
     * @param originBitmap 원본 이미지
     * @param detectedBitmap 분석 결과가 포함된 이미지
     * @param requestKey 인증 결과를 조회하기 위한 key 값
     * @param resolution 분석한 이미지 해상도(width,height)
     * @param idType 주민등록증/운전면허증 구분
     * @param idCardValues 인식 데이터를 포함하는 IdCardValue 클래스의 맵
     * @param originJsonData 원본 인식 결과 데이터
     */
    public IdCardRecognitionData(@NonNull final Bitmap originBitmap, @NonNull final Bitmap detectedBitmap,
                                 @NonNull final String requestKey, @NonNull final String resolution, @NonNull final String idType,
                                 @NonNull final Map<String, IdCardValue> idCardValues, @NonNull final String originJsonData) {
        this.originBitmap = originBitmap;
        this.detectedBitmap = detectedBitmap;
        this.requestKey = requestKey;
        this.resolution = resolution;
        this.idType = idType;
        this.idCardValues = idCardValues;
        this.originJsonData = originJsonData;
    }

    /**
     * 인식 요청한 원본 이미지
     *
     * @return 인식 요청한 원본 이미지
     */
    public @NonNull Bitmap getOriginBitmap() {
        return originBitmap;
    }

    /**
     * 인식한 영역이 포함된 이미지
     *
     * @return 인식한 영역이 포함된 이미지
     */
    public @NonNull Bitmap getDetectedBitmap() {
        return detectedBitmap;
    }

    /**
     * 인증 결과를 조회하기 위한 key 값
     *
     * @return 인증 결과를 조회하기 위한 key 값
     */
    public @NonNull String getRequestKey() {
        return requestKey;
    }

    /**
     * 분석한 이미지의 해상도(width,height)
     *
     * @return 분석한 이미지의 해상도(width,height)
     */
    public @NonNull String getResolution() {
        return resolution;
    }

    /**
     * 신분증 구분
     *
     * @return 신분증 구분
     */
    public @NonNull String getIdType() {
        return idType;
    }

    /**
     * 분석한 인증 데이터들
     *
     * @return 분석한 인증 데이터들
     */
    public @NonNull Map<String, IdCardValue> getIdCardValues() {
        return idCardValues;
    }

    /**
     * 분석한 신분증의 특정 영역 데이터 반환
     *
     * @param key 필드
     * @return 해당 영역의 인식 데이터
     * @throws IllegalArgumentException 해당 키의 데이터가 없는 경우
     */
    public @NonNull IdCardValue getIdCardValue(@NonNull String key) {
        // A null here means the key is absent or was mapped to null. Both cases end in the
        // exception below.
        final @Nullable IdCardValue result = idCardValues.get(key);
        if (result != null) {
            return result;
        }

        // The message does not name the key, so the caller has to know which lookup failed.
        throw new IllegalArgumentException("Invalid key for id card value.");
    }

    /**
     * API 응답으로 받은 OCR 분석 결과 원본 JSON 데이터
     *
     * @return 전체 JSON 데이터
     */
    public @NonNull String getOriginJsonData() {
        return originJsonData;
    }

    /**
     * The request key, bitmaps and JSON are left out. Each value prints through
     * IdCardValue.toString, which masks the data.
     */
    @NonNull @Override public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("{\n");
        result.append("\tresolution: '").append(resolution).append("'\n");
        result.append("\tidType: '").append(idType).append("'\n");
        result.append("\tidCard Values: {").append("\n");
        for (Map.Entry<String, IdCardValue> entry : idCardValues.entrySet()) {
            result.append("\t\t").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }
        result.append("\t}\n");

        result.append("}");

        return result.toString();
    }

    /**
     * 분석한 신분증 데이터 클래스
     */
    public static class IdCardValue {
        private final @NonNull SecureString value;
        private final double confidence;

        /**
         * @param value      분석한 데이터
         * @param confidence 분석의 정확도 값
         */
        IdCardValue(@NonNull SecureString value, double confidence) {
            this.value = value;
            this.confidence = confidence;
        }

        /**
         * 분석한 데이터
         *
         * @return 분석한 데이터
         */
        public @NonNull SecureString getValue() {
            return value;
        }

        /**
         * 분석의 정확도 값
         *
         * @return 분석의 정확도 값
         */
        public double getConfidence() {
            return confidence;
        }

        @NonNull
        @Override public String toString() {
            // The value is always sixteen asterisks, so neither its content nor its length
            // appears. Only the confidence is printed as is.
            return "value='" + "****************" + '\''
                    + ", confidence=" + confidence;
        }
    }
}
