package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class that contains driver's license authentication information.
 */
public class DriverAuthenticityRequestData extends IdCardAuthenticityRequestData {
    /**
     * Driver's License Number
     */
    @NonNull
    private final String driverLicenseNumber;

    /**
     * Driver's License Serial Number
     */
    @NonNull
    private final String serialNumber;

    /**
     * Create a request object that contains driver's license authentication information.
     *
     * @param idType              ID type value included in ID card recognition data
     * @param name                Name
     * @param residentNumber      Resident Registration Number
     * @param driverLicenseNumber Driver's License Number
     * @param serialNumber        Driver's License Serial Number
     */
    public DriverAuthenticityRequestData(
            @NonNull String idType, @NonNull String name, @NonNull String residentNumber,
            @NonNull String driverLicenseNumber, @NonNull String serialNumber
    ) {
        // The parent stores idType, name and residentNumber; this class adds only the two licence
        // fields.
        super(idType, name, residentNumber);
        this.driverLicenseNumber = driverLicenseNumber;
        this.serialNumber = serialNumber;
    }

    /**
     * Return Driver's License Number.
     *
     * @return Driver's License Number
     */
    @NonNull
    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    /**
     * Return driver's license serial number.
     *
     * @return Driver's License Serial Number
     */
    @NonNull
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Generate request body in JSON format.
     *
     * @return JSONObject
     * @throws JSONException if json create fails.
     */
    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Starts from the parent body, so all five fields go into one object. The serial number is
        // sent under "serialNum", so renaming the Java field does not change the key.
        JSONObject jsonObject = super.toJsonObject();
        jsonObject.put("driverLicenseNumber", driverLicenseNumber);
        jsonObject.put("serialNum", serialNumber);
        return jsonObject;
    }
}
