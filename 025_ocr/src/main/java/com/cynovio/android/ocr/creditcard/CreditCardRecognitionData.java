package com.cynovio.android.ocr.creditcard;

import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.security.SecureString;

import java.util.HashMap;
import java.util.Map;

/**
 * 신용 카드 인식 결과 데이터 클래스
 */
public class CreditCardRecognitionData {
    /**
     * This is the only mutable state in the class. A HashMap accepts null keys and null values,
     * and nothing here clears it.
     */
    @Deprecated
    private final @NonNull Map<String, Object> extras = new HashMap<>();
    private final @NonNull Bitmap originBitmap;
    private final @NonNull Bitmap detectedBitmap;
    private final @NonNull String resolution;
    private final @NonNull SecureString fullCardNumber;
    private final @NonNull CardNumber[] cardNumbers;
    private final @Nullable ExpirationDate expirationDate;
    private final @NonNull String originJsonData;

    /**
     * The constructor is package-private, so only code in this package creates results. The card
     * number array is stored without a copy.
     */
    CreditCardRecognitionData(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull String resolution,
            @NonNull SecureString fullCardNumber,
            @NonNull CardNumber[] cardNumbers,
            @Nullable ExpirationDate expirationDate, @NonNull String originJsonData) {
        this.originBitmap = originBitmap;
        this.detectedBitmap = detectedBitmap;
        this.resolution = resolution;
        this.fullCardNumber = fullCardNumber;
        this.cardNumbers = cardNumbers;
        this.expirationDate = expirationDate;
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
     * 분석한 이미지의 해상도(width,height)
     *
     * @return 분석한 이미지의 해상도(width,height)
     */
    public @NonNull String getResolution() {
        return resolution;
    }

    /**
     * 인식된 신용카드 번호
     *
     * @return 신용카드 번호
     */
    public @NonNull SecureString getFullCardNumber() {
        return fullCardNumber;
    }

    /**
     * This returns the stored array itself. Each element's value is masked by
     * Recognition.toString.
     */
    public @NonNull CardNumber[] getCardNumbers() {
        return cardNumbers;
    }

    /**
     * 인식된 신용카드 만료일
     *
     * @return 신용카드 만료일. 인식하지 못한 경우 <code>null</code>
     */
    public @Nullable ExpirationDate getExpirationDate() {
        return expirationDate;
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
     * 추가 인식 데이터
     *
     * @param key 데이터 키 값
     * @return 데이터
     * @deprecated 없어질 예정입니다.
     */
    @Deprecated
    public @Nullable Object getExtras(@NonNull String key) {
        // This returns null both when the key is absent and when it was stored with a null value;
        // the two cases cannot be told apart.
        return extras.get(key);
    }

    /**
     * 추가 인식 데이터 설정
     *
     * @param key   데이터 키 값
     * @param value 데이터
     * @deprecated 없어질 예정입니다.
     */
    @Deprecated
    public void putExtras(@NonNull String key, @Nullable Object value) {
        extras.put(key, value);
    }

    /**
     * 추가 인식 데이터 설정
     *
     * @param extras 추가 인식 데이터
     * @deprecated 없어질 예정입니다.
     */
    @Deprecated
    public void putExtras(@NonNull final Map<String, Object> extras) {
        // Entries are copied in, and any existing key is overwritten. Later changes to the passed
        // map are not seen here.
        this.extras.putAll(extras);
    }

    @Override
    public @NonNull String toString() {
        StringBuilder result = new StringBuilder();

        result.append("{\n");
        result.append("\tresolution: '").append(resolution).append("'\n");
        // The full number is replaced with a fixed run of asterisks, so toString output can be
        // logged without exposing it.
        result.append("\tfullCardNumber: '").append("****************").append("'\n");
        result.append("\tcardNumbers: {").append("\n");
        for (int i = 0; i < cardNumbers.length; i++) {
            CardNumber cardNumber = cardNumbers[i];
            result.append("\t\tindex(").append(i).append("): ").append(cardNumber).append("\n");
        }
        result.append("\t}\n");
        // The expiration date is printed through its own masked toString. When no date was
        // recognized, this prints the text null.
        result.append("\texpirationDate: '").append(expirationDate).append("'\n");

        result.append("}");

        return result.toString();
    }

    /**
     * 신용 카드 인식의 결과 데이터 클래스
     */
    public static class Recognition {
        private final @NonNull SecureString value;
        private final double confidence;
        private final @NonNull Coordinates coordinates;

        Recognition(@NonNull SecureString value, double confidence, @NonNull Coordinates coordinates) {
            this.value = value;
            this.confidence = confidence;
            this.coordinates = coordinates;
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

        /**
         * 인식한 영역의 4개 좌표 정보
         *
         * @return 4개 좌표 정보
         */
        public @NonNull Coordinates getCoordinates() {
            return coordinates;
        }

        @NonNull
        @Override public String toString() {
            // The value is always printed as sixteen asterisks, whatever its real length, so
            // neither the digits nor their count show up in the output.
            return "value='" + "****************" + '\''
                    + ", confidence=" + confidence
                    + ", coordinates=" + coordinates;
        }
    }

    /**
     * 신용 카드 번호 인식의 결과 데이터 클래스
     */
    public static final class CardNumber extends Recognition {
        /**
         * This adds no fields. The subtype only marks which card field the recognition came from.
         */
        CardNumber(@NonNull SecureString value, double confidence, @NonNull Coordinates coordinates) {
            super(value, confidence, coordinates);
        }
    }

    /**
     * 신용 카드 만료 기간 인식의 결과 데이터 클래스
     */
    public static final class ExpirationDate extends Recognition {
        /**
         * This adds no fields. The subtype only marks the result as the expiration date.
         */
        ExpirationDate(@NonNull SecureString value, double confidence, @NonNull Coordinates coordinates) {
            super(value, confidence, coordinates);
        }
    }

    /**
     * 인식한 영역의 4개의 좌표 데이터
     *
     * <p>
     *     <code>leftTop</code>, <code>rightTop</code>, <code>rightBottom</code>, <code>leftBottom</code>
     * 네 점의 좌표 반환
     * </p>
     */
    public static final class Coordinates {
        /**
         * These are indexes into points, going clockwise from the top left. The named getters
         * depend on this order.
         */
        public static final int LEFT_TOP = 0;
        public static final int RIGHT_TOP = 1;
        public static final int RIGHT_BOTTOM = 2;
        public static final int LEFT_BOTTOM = 3;
        private final @NonNull Point[] points;

        Coordinates(@NonNull Point[] points) {
            this.points = points;
        }

        public @NonNull Point[] getPoints() {
            return points;
        }

        /**
         * An index past the end gives null instead of an exception. For example, with three
         * points, index 3 returns null.
         */
        public @Nullable Point getPoint(int index) {
            if (index > points.length - 1) {
                return null;
            }
            return points[index];
        }

        public @Nullable Point getLeftTop() {
            return getPoint(LEFT_TOP);
        }

        public @Nullable Point getRightTop() {
            return getPoint(RIGHT_TOP);
        }

        public @Nullable Point getRightBottom() {
            return getPoint(RIGHT_BOTTOM);
        }

        public @Nullable Point getLeftBottom() {
            return getPoint(LEFT_BOTTOM);
        }

        @NonNull
        @Override public String toString() {
            return "(" + points[LEFT_TOP].x + ", " + points[LEFT_TOP].y + "), "
                    + "(" + points[RIGHT_TOP].x + ", " + points[RIGHT_TOP].y + "), "
                    + "(" + points[RIGHT_BOTTOM].x + ", " + points[RIGHT_BOTTOM].y + "), "
                    + "(" + points[LEFT_BOTTOM].x + ", " + points[LEFT_BOTTOM].y + ")";
        }
    }
}
