package com.cynovio.android.ocr.api;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse ID card recognition data.
 */
public class IdCardDocumentRecognitionData {
    /**
     * Request key
     */
    @NonNull
    private final String requestKey;

    /**
     * File Type Key
     */
    @NonNull
    private static final String FILE_TYPE_KEY = "fileType";

    /**
     * Resolution key
     */
    @NonNull
    private static final String RESOLUTION_KEY = "resolution";

    /**
     * ID type key
     */
    @NonNull
    private static final String ID_TYPE_KEY = "idType";

    /**
     * ID card info key
     */
    @NonNull
    private static final String KEY_VALUES_KEY = "keyValues";

    /**
     * Entry Key Name Key
     */
    @NonNull
    private static final String ENTRY_KEY_NAME = "key";

    /**
     * Coordinate Information Box Key
     */
    @NonNull
    private static final String BOXES_KEY = "boxes";

    /**
     * Photographed file type
     */
    @NonNull
    private final String fileType;

    /**
     * Resolution
     */
    @NonNull
    private final String resolution;

    /**
     * ID type
     */
    @NonNull
    private final String idType;

    /**
     * ID card information
     */
    @NonNull
    private final Map<String, IdCardValue> idCardValues;

    /**
     * Coordinate Information Array
     */
    @NonNull
    private final Coordinates[] coordinates;

    /**
     * Original json data
     */
    @NonNull
    private final JSONObject originJsonObject;

    /**
     * Create ID card document recognition information by parsing json data.
     *
     * @param requestKey Request key
     * @param jsonObject Json data including ID card recognition information
     * @throws JSONException if json data format is invalid.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public IdCardDocumentRecognitionData(@NonNull String requestKey, @NonNull JSONObject jsonObject) throws JSONException {
        // requestKey comes from the caller, not from the JSON body.
        this.requestKey = requestKey;

        fileType = JsonUtils.getString(jsonObject, FILE_TYPE_KEY);
        resolution = JsonUtils.getString(jsonObject, RESOLUTION_KEY);
        idType = JsonUtils.getString(jsonObject, ID_TYPE_KEY);

        idCardValues = new HashMap<>();

        // keyValues is required. Each element must be an object with a "key" entry, and that entry
        // becomes the map key.
        JSONArray keyValuesArray = jsonObject.getJSONArray(KEY_VALUES_KEY);
        for (int i = 0; i < keyValuesArray.length(); i++) {
            final JSONObject valuesObject = keyValuesArray.getJSONObject(i);
            String entryKey = JsonUtils.getString(valuesObject, ENTRY_KEY_NAME);
            // If two entries share a key, the later one replaces the earlier, so the map can hold
            // fewer entries than the array. HashMap iteration order is not the array order.
            idCardValues.put(entryKey, new IdCardValue(valuesObject));
        }

        // boxes is parsed separately from keyValues; nothing links a box index to a map entry.
        JSONArray boxesArray = jsonObject.getJSONArray(BOXES_KEY);
        coordinates = new Coordinates[boxesArray.length()];
        for (int i = 0; i < boxesArray.length(); i++) {
            coordinates[i] = new Coordinates(boxesArray.getJSONObject(i));
        }

        // Stored by reference, not copied, so later changes to the caller's object show through
        // getOriginJsonObject.
        originJsonObject = jsonObject;
    }

    /**
     * Returns the request key.
     *
     * @return Request key
     */
    @NonNull
    public String getRequestKey() {
        return requestKey;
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
     * Return ID card type.
     *
     * @return ID card type
     */
    @NonNull
    public String getIdType() {
        return idType;
    }

    /**
     * Return ID card template information list.
     * Returns ID card template information according to the photographed ID card type.
     *
     * @return ID card template information list
     */
    @NonNull
    public Map<String, IdCardValue> getIdCardValues() {
        // Returns the internal mutable map; changes made through it affect getIdCardValue.
        return idCardValues;
    }

    /**
     * Return ID card template information with the selected key.
     * Returns ID card template information according to the photographed ID card type.
     *
     * @param key keyName to look for ID card templates
     * @return ID card template information. (return null if key not found)
     */
    @Nullable
    public IdCardValue getIdCardValue(@NonNull String key) {
        // Returns null when the key is absent. The lookup is case-sensitive and must match the
        // "key" field exactly.
        return idCardValues.get(key);
    }

    /**
     * return Coordinate Information Array
     *
     * @return Coordinate Information Array
     */
    @NonNull
    public Coordinates[] getCoordinates() {
        // Returns the internal array itself; writing into it changes what getCoordinates(int)
        // returns.
        return coordinates;
    }

    /**
     * Returns the coordinates of the selected index.
     *
     * @param index position to find coordinates
     * @return Coordinate information. (Return null if index not found)
     */
    @Nullable
    public Coordinates getCoordinates(int index) {
        // An index equal to or past the length returns null. With 3 boxes, index 2 returns the
        // last one and index 3 returns null.
        if (index > coordinates.length - 1) {
            return null;
        }
        return coordinates[index];
    }

    /**
     * Original json data
     *
     * @return JSON data
     */
    @NonNull
    public JSONObject getOriginJsonObject() {
        return originJsonObject;
    }

    /**
     * ID Card Information
     */
    public static class IdCardValue {
        /**
         * Value key
         */
        @NonNull
        private static final String VALUE_KEY = "value";

        /**
         * Confidence level key
         */
        @NonNull
        private static final String CONFIDENCE_KEY = "conf";

        /**
         * ID card template information value
         */
        @NonNull
        private final String value;

        /**
         * confidence
         */
        private final double confidence;

        /**
         * Parse and store ID card template information
         *
         * @param jsonObject ID card template data
         * @throws JSONException if json data format is invalid.
         */
        IdCardValue(@NonNull JSONObject jsonObject) throws JSONException {
            // Reads value and conf from the same element whose "key" field became this entry's map
            // key.
            this.value = JsonUtils.getString(jsonObject, VALUE_KEY);
            this.confidence = JsonUtils.getDouble(jsonObject, CONFIDENCE_KEY);
        }

        /**
         * Return the ID card template information value.
         *
         * @return ID card template information value
         */
        @NonNull
        public String getValue() {
            return value;
        }

        /**
         * Return the confidence level of ID card template information.
         *
         * @return Confidence level of ID card template information
         */
        public double getConfidence() {
            return confidence;
        }
    }

    /**
     * Coordinate Information of Recognized Text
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
         * Left - Top Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int LEFT_TOP = 0;

        /**
         * Right - Top Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int RIGHT_TOP = 1;

        /**
         * Right - Bottom Index
         *
         * @see #get(int)
         * @see #gets()
         */
        public static final int RIGHT_BOTTOM = 2;

        /**
         * Left - Bottom Index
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
         * Put coordinate information.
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
         * @return Point list of interest
         */
        @NonNull
        public Point[] gets() {
            // Returns the internal four-element array; changing an element changes this
            // Coordinates object.
            return points;
        }

        /**
         * Returns the coordinates of the points of interest that correspond to the index.
         *
         * @param index {@link #LEFT_TOP},{@link #RIGHT_TOP},{@link #RIGHT_BOTTOM},{@link #LEFT_BOTTOM}
         * @return Coordinates of interest
         */
        @NonNull
        public Point get(int index) {
            // Index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
            return points[index];
        }
    }
}
