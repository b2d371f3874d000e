package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class that contains resident registration card authentication information.
 */
public class ResidentAuthenticityRequestData extends IdCardAuthenticityRequestData {
    /**
     * Date of issue
     */
    @NonNull
    private final String issueDate;

    /**
     * Create a request object that contains resident registration card authentication information.
     *
     * @param idType         ID type value included in ID card recognition data
     * @param name           Name
     * @param residentNumber Resident Registration Number
     * @param issueDate      Date of Issue
     */
    public ResidentAuthenticityRequestData(
            @NonNull String idType, @NonNull String name, @NonNull String residentNumber, @NonNull String issueDate
    ) {
        // The parent stores idType, name and residentNumber; this class adds only the issue date.
        super(idType, name, residentNumber);
        this.issueDate = issueDate;
    }

    /**
     * Returns the date of issue.
     *
     * @return Date of Issue
     */
    @NonNull
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * Starts from the parent body, so the three common fields and issueDate are sent in one
     * object.
     */
    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();
        jsonObject.put("issueDate", issueDate);
        return jsonObject;
    }
}
