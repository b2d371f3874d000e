package com.cynovio.android.ocr.api;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse credit card document recognition data.
 */
public class CreditCardDocumentRecognitionData {
    /**
     * File type key
     */
    @NonNull
    private static final String FILE_TYPE_KEY = "fileType";

    /**
     * Resolution key
     */
    @NonNull
    private static final String RESOLUTION_KEY = "resolution";

    /**
     * Full card number key
     */
    @NonNull
    private static final String TOTAL_CARD_NUM_KEY = "totalCardNum";

    /**
     * Card Number Key
     */
    @NonNull
    private static final String CARD_NUMS_KEY = "cardNums";

    /**
     * Card number box key
     */
    @NonNull
    private static final String CARD_NUM_BOXES_KEY = "cardNumBoxes";

    /**
     * Valid date key
     */
    @NonNull
    private static final String VALID_THRU_KEY = "validThru";

    /**
     * Valid date box key
     */
    @NonNull
    private static final String VALID_THRU_BOX_KEY = "validThruBox";

    /**
     * File type
     */
    @NonNull
    private final String fileType;

    /**
     * Resolution
     */
    @NonNull
    private final String resolution;

    /**
     * Full card number
     */
    @NonNull
    private final String fullCardNumber;

    /**
     * List of card number
     */
    @NonNull
    private final CardNumber[] cardNumbers;

    /**
     * Card number coordinates information array
     */
    @NonNull
    private final Coordinates[] cardNumberCoordinates;

    /**
     * Valid date
     */
    @Nullable
    private final ExpirationDate expirationDate;

    /**
     * Valid date coordinate information
     */
    @Nullable
    private final Coordinates expirationDateCoordinates;

    /**
     * Original json data
     */
    @NonNull
    private final JSONObject originJsonObject;

    /**
     * Divide credit card recognition information by parsing json data.
     *
     * @param jsonObject Credit card recognition information in json format
     * @throws JSONException if json data format is invalid.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public CreditCardDocumentRecognitionData(@NonNull JSONObject jsonObject) throws JSONException {
        // Any JSONException from here on aborts construction, so a caller never gets a partly
        // filled object. cardNums and cardNumBoxes are required; validThru and validThruBox are
        // optional.
        fileType = JsonUtils.getString(jsonObject, FILE_TYPE_KEY);
        resolution = JsonUtils.getString(jsonObject, RESOLUTION_KEY);
        fullCardNumber = JsonUtils.getString(jsonObject, TOTAL_CARD_NUM_KEY);

        // getJSONArray throws JSONException when cardNums is missing or not an array. An empty
        // array gives a zero-length cardNumbers, never null.
        JSONArray cardNumbersArray = jsonObject.getJSONArray(CARD_NUMS_KEY);
        cardNumbers = new CardNumber[cardNumbersArray.length()];
        for (int i = 0; i < cardNumbersArray.length(); i++) {
            // Every element must be a JSON object; one non-object element fails the whole parse.
            cardNumbers[i] = new CardNumber(cardNumbersArray.getJSONObject(i));
        }

        // Parsed independently of cardNums, so the two arrays can differ in length. Index i in one
        // does not have to match index i in the other.
        JSONArray cardNumberCoordinatesArray = jsonObject.getJSONArray(CARD_NUM_BOXES_KEY);
        cardNumberCoordinates = new Coordinates[cardNumberCoordinatesArray.length()];
        for (int i = 0; i < cardNumberCoordinatesArray.length(); i++) {
            cardNumberCoordinates[i] = new Coordinates(cardNumberCoordinatesArray.getJSONObject(i));
        }

        // optJSONObject returns null when validThru is absent or not an object, which leaves
        // expirationDate null instead of throwing.
        JSONObject validThruObject = jsonObject.optJSONObject(VALID_THRU_KEY);
        if (validThruObject != null) {
            expirationDate = new ExpirationDate(validThruObject);
        } else {
            expirationDate = null;
        }

        // Handled the same way as validThru. The date and its box are read separately, so either
        // one can be present without the other.
        JSONObject validThruBoxObject = jsonObject.optJSONObject(VALID_THRU_BOX_KEY);
        if (validThruBoxObject != null) {
            expirationDateCoordinates = new Coordinates(validThruBoxObject);
        } else {
            expirationDateCoordinates = null;
        }

        // Stored by reference, not copied, so later changes to the caller's object show through
        // getOriginJsonObject.
        originJsonObject = jsonObject;
    }

    /**
     * Return file type.
     *
     * @return File Type
     */
    @NonNull
    public String getFileType() {
        return fileType;
    }

    /**
     * Return resolution.
     *
     * @return Resolution
     */
    @NonNull
    public String getResolution() {
        return resolution;
    }

    /**
     * Return full card number
     *
     * @return Card number
     */
    @NonNull
    public String getFullCardNumber() {
        return fullCardNumber;
    }

    /**
     * Return card number list
     *
     * @return Card number list
     */
    @NonNull
    public CardNumber[] getCardNumbers() {
        // Returns the internal array itself; writing into it changes what later getCardNumber
        // calls return.
        return cardNumbers;
    }

    /**
     * Returns the card number at the selected position.
     *
     * @param index Locations to look for card numbers
     * @return Card number, or null if the index is out of range
     */
    @Nullable
    public CardNumber getCardNumber(int index) {
        // An index equal to or past the length returns null. With 4 numbers, index 3 returns the
        // last one and index 4 returns null. With an empty array, every index from 0 up returns
        // null.
        if (index > cardNumbers.length - 1) {
            return null;
        }
        return cardNumbers[index];
    }

    /**
     * Return card number coordinate array.
     *
     * @return Card number coordinate array
     */
    @NonNull
    public Coordinates[] getCardNumbersCoordinates() {
        // Returns the internal array itself; writing into it changes what getCardNumberCoordinates
        // returns.
        return cardNumberCoordinates;
    }

    /**
     * Returns the credit card coordinates for the selected index.
     *
     * @param index Location to find coordinates
     * @return Credit card coordinates information, or null if the index is out of range
     */
    @Nullable
    public Coordinates getCardNumberCoordinates(int index) {
        // Same bound rule as getCardNumber, but applied to the box array, whose length can differ
        // from the card number array.
        if (index > cardNumberCoordinates.length - 1) {
            return null;
        }
        return cardNumberCoordinates[index];
    }

    /**
     * Check credit card valid date.
     *
     * @return Credit card valid date
     */
    @Nullable
    public ExpirationDate getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns the coordinates of the valid date.
     *
     * @return Valid date coordinates
     */
    @Nullable
    public Coordinates getExpirationDateCoordinates() {
        return expirationDateCoordinates;
    }

    /**
     * Return original json data.
     *
     * @return JSONObject
     */
    @NonNull
    public JSONObject getOriginJsonObject() {
        return originJsonObject;
    }

    /**
     * Card number information
     */
    public static class CardNumber {
        /**
         * Value key
         */
        @NonNull
        private static final String VALUE_KEY = "value";

        /**
         * Confidence key
         */
        @NonNull
        private static final String CONFIDENCE_KEY = "conf";

        /**
         * Card number value
         */
        @NonNull
        private final String value;

        /**
         * Confidence
         */
        private final double confidence;

        /**
         * Parses the card number and stores the information.
         *
         * @param jsonObject CardNum data
         * @throws JSONException if json data format is invalid.
         */
        CardNumber(@NonNull JSONObject jsonObject) throws JSONException {
            // One element of the cardNums array. The object cannot change after construction.
            this.value = JsonUtils.getString(jsonObject, VALUE_KEY);
            this.confidence = JsonUtils.getDouble(jsonObject, CONFIDENCE_KEY);
        }

        /**
         * Return card number value.
         *
         * @return Card number value
         */
        @NonNull
        public String getValue() {
            return value;
        }

        /**
         * Return card number confidence.
         *
         * @return Card number confidence
         */
        public double getConfidence() {
            return confidence;
        }
    }

    /**
     * Valid Date Information
     */
    public static class ExpirationDate {
        /**
         * Key of valid date
         * */
        @NonNull
        private static final String VALUE_KEY = "value";

        /**
         * Confidence Level Key
         */
        @NonNull
        private static final String CONFIDENCE_KEY = "conf";

        /**
         * Valid date of a credit card
         */
        @NonNull
        private final String value;

        /**
         * Confidence Level
         */
        private final double confidence;

        /**
         * Parses the card valid date by parsing json data.
         *
         * @param jsonObject Valid date in json format
         * @throws JSONException if json data format is invalid.
         */
        ExpirationDate(@NonNull JSONObject jsonObject) throws JSONException {
            this.value = JsonUtils.getString(jsonObject, VALUE_KEY);
            this.confidence = JsonUtils.getDouble(jsonObject, CONFIDENCE_KEY);
        }

        /**
         * Returns a credit card valid date.
         *
         * @return Credit card valid date
         */
        @NonNull
        public String getValue() {
            return value;
        }

        /**
         * Returns the confidence score of the credit card valid date.
         *
         * @return Confidence score
         */
        public double getConfidence() {
            return confidence;
        }
    }

    /**
     * 인식된 텍스트의 좌표 정보
     */
    public static class Coordinates {
        /**
         * x1 key
         */
        private static final String X1_KEY = "x1";

        /**
         * y1 key
         */
        private static final String Y1_KEY = "y1";

        /**
         * x2 key
         */
        private static final String X2_KEY = "x2";

        /**
         * y2 key
         */
        private static final String Y2_KEY = "y2";

        /**
         * x3 key
         */
        private static final String X3_KEY = "x3";

        /**
         * y3 key
         */
        private static final String Y3_KEY = "y3";

        /**
         * x4 key
         */
        private static final String X4_KEY = "x4";

        /**
         * y4 key
         */
        private static final String Y4_KEY = "y4";

        /**
         * Left-Top Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int LEFT_TOP = 0;

        /**
         * Right-Top Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int RIGHT_TOP = 1;

        /**
         * Right-Bottom Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int RIGHT_BOTTOM = 2;

        /**
         * Left-Bottom Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int LEFT_BOTTOM = 3;

        /**
         * List of points of interest
         */
        private final Point[] points;

        /**
         * Parse coordinate information by parsing json data.
         *
         * @param jsonObject Coordinate data
         * @throws JSONException if json data format is invalid.
         */
        Coordinates(@NonNull JSONObject jsonObject) throws JSONException {
            // Points are stored clockwise from top-left: (x1,y1) is LEFT_TOP, (x2,y2) RIGHT_TOP,
            // (x3,y3) RIGHT_BOTTOM and (x4,y4) LEFT_BOTTOM. The index constants depend on this
            // order.
            this.points = new Point[4];
            this.points[LEFT_TOP] = new Point(JsonUtils.getInt(jsonObject, X1_KEY), JsonUtils.getInt(jsonObject, Y1_KEY));
            this.points[RIGHT_TOP] = new Point(JsonUtils.getInt(jsonObject, X2_KEY), JsonUtils.getInt(jsonObject, Y2_KEY));
            this.points[RIGHT_BOTTOM] = new Point(JsonUtils.getInt(jsonObject, X3_KEY), JsonUtils.getInt(jsonObject, Y3_KEY));
            this.points[LEFT_BOTTOM] = new Point(JsonUtils.getInt(jsonObject, X4_KEY), JsonUtils.getInt(jsonObject, Y4_KEY));
        }

        /**
         * Returns the coordinates of the interest point.
         *
         * @return Point of interest list
         */
        @NonNull
        public Point[] gets() {
            // Returns the internal four-element array; changing an element changes this
            // Coordinates object.
            return points;
        }

        /**
         * Returns the coordinates of the interesting point corresponding to the index.
         *
         * @param index {@link #LEFT_TOP},{@link #RIGHT_TOP},{@link #RIGHT_BOTTOM},{@link #LEFT_BOTTOM}
         * @return Point of interest
         */
        @NonNull
        public Point get(int index) {
            // Index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
            return points[index];
        }
    }
}
