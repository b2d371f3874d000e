package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class that stores the RSA public key information received from the server.
 */
public class PublicKeyData {
    /**
     * The field where the key value is stored
     */
    @NonNull
    private static final String KEY_FIELD = "key";

    /**
     * The field where the version information is stored
     */
    @NonNull
    private static final String VERSION_FIELD = "version";

    /**
     * RSA key value
     */
    @NonNull
    private final String key;

    /**
     * RSA key version information
     */
    @NonNull
    private final String version;

    /**
     * Class Constructor
     *
     * @param jsonObject JSON Object containing key information
     * @throws JSONException if json parsing fails.
     */
    PublicKeyData(@NonNull JSONObject jsonObject) throws JSONException {
        // Both fields are read here. If parsing throws, no PublicKeyData is created.
        this.key = JsonUtils.getString(jsonObject, KEY_FIELD);
        this.version = JsonUtils.getString(jsonObject, VERSION_FIELD);
    }

    /**
     * Return RSA key value.
     *
     * @return RSA public key
     */
    @NonNull
    public String getKey() {
        return key;
    }

    /**
     * Returns the version information of the RSA key.
     *
     * @return RSA Key Version
     */
    @NonNull
    public String getVersion() {
        return version;
    }

    @NonNull
    @Override
    public String toString() {
        // The labels mKey and mVersion differ from the field names. Anything that reads this
        // output must match these labels.
        return "PublicKeyData{" +
                "mKey='" + key + '\'' +
                ", mVersion='" + version + '\'' +
                '}';
    }
}
