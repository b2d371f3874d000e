package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class that contains ID card authentication information.
 */
public class IdCardAuthenticityRequestData {
    /**
     * ID Card Type Information
     */
    @NonNull
    private final String idType;

    /**
     * Name
     */
    @NonNull
    private final String name;

    /**
     * Resident Registration Number
     */
    @NonNull
    private final String residentNumber;

    /**
     * Create a request object that contains ID card authentication information.
     *
     * @param idType         ID type value included in ID card recognition data
     * @param name           Name
     * @param residentNumber Resident Registration Number
     */
    public IdCardAuthenticityRequestData(@NonNull String idType, @NonNull String name, @NonNull String residentNumber) {
        // Values are stored exactly as given; no format check is made on the name or the resident
        // number here.
        this.idType = idType;
        this.name = name;
        this.residentNumber = residentNumber;
    }

    /**
     * Return ID card type information.
     *
     * @return ID Card Type Information
     */
    @NonNull
    public String getIdType() {
        return idType;
    }

    /**
     * Returns the name.
     *
     * @return Name
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Return the resident registration number.
     *
     * @return Resident Registration Number
     */
    @NonNull
    public String getResidentNumber() {
        return residentNumber;
    }

    /**
     * Generates the request body to be used when making a request as a JSON Object.
     *
     * @return JSONObject
     * @throws JSONException if json create fails.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // A new object is built on each call, so subclasses can add keys to it without affecting
        // later calls. A subclass that puts one of these three names replaces the value set here.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idType", idType);
        jsonObject.put("name", name);
        jsonObject.put("residentNumber", residentNumber);
        return jsonObject;
    }
}
