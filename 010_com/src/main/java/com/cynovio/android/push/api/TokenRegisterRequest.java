/*
 * Describes a token registration, assembled through a fluent Builder and read field by field by
 * PushTokenApi.doRegister. newBuilder fixes the new token; other values are set one by one or
 * copied from a prior TokenInfo, whose token becomes oldToken. Values move into the request only
 * when build is called, and nothing checks them then, so any field never set stays null.
 * toJsonObject and toString emit the same server-style keys, adding "oldToken" only when one is
 * set.
 */
package com.cynovio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to create or change push token information.
 */
public class TokenRegisterRequest {
    private static final String TAG = "nncie";
    @NonNull
    private CynoVioPushAgreement agreement;
    @NonNull
    private String pushType;
    @NonNull
    private String timeZone;
    @NonNull
    private String userId;
    @NonNull
    private String country;
    @NonNull
    private String language;
    @NonNull
    private String deviceId;
    @NonNull
    private String token;
    /**
     * The one field meant to be null; when null it is left out of both JSON forms.
     */
    @Nullable
    private String oldToken;

    /**
     * Each setter overwrites the previous value and returns the same builder, so the last call for
     * a field wins.
     */
    public static class Builder {
        private CynoVioPushAgreement agreement;
        private String pushType;
        private String timeZone;
        private String token;
        private String userId;
        private String country;
        private String language;
        private String deviceId;
        private String oldToken;

        /**
         * Private so builders come only from newBuilder, which makes the token the one value set
         * from the start; no setter changes it later.
         */
        private Builder(@NonNull String token) {
            this.token = token;
        }

        /**
         * Set the message receiving agreement.
         *
         * @param agreement Message receiving agreement
         */
        public Builder agreement(@NonNull CynoVioPushAgreement agreement) {
            this.agreement = agreement;

            return this;
        }

        /**
         * Set the push type.
         *
         * @param pushType The push type
         */
        public Builder pushType(@NonNull String pushType) {
            this.pushType = pushType;

            return this;
        }

        /**
         * Set a device time zone area.
         *
         * @param timeZone The device time zone
         */
        public Builder timeZone(@NonNull String timeZone) {
            this.timeZone = timeZone;

            return this;
        }

        /**
         * Set a user ID.
         *
         * @param userId The user ID
         */
        public Builder userId(@NonNull String userId) {
            this.userId = userId;

            return this;
        }

        /**
         * Set a country code.
         *
         * @param country The country code
         */
        public Builder country(@NonNull String country) {
            this.country = country;

            return this;
        }

        /**
         * Set a language code.
         *
         * @param language The language code
         */
        public Builder language(@NonNull String language) {
            this.language = language;

            return this;
        }

        /**
         * Set a device ID.
         *
         * @param deviceId The device ID
         */
        public Builder deviceId(@NonNull String deviceId) {
            this.deviceId = deviceId;

            return this;
        }

        /**
         * Set token information. The token of the given information becomes the old token.
         *
         * @param tokenInfo The token information
         */
        public Builder tokenInfo(@NonNull TokenInfo tokenInfo) {
            // Copies everything except deviceId and the new token, so deviceId must still be set
            // separately. Order matters: calling this after pushType(...) overwrites that push
            // type, and oldToken(null) afterwards drops the copied old token.
            pushType = tokenInfo.getPushType();
            oldToken = tokenInfo.getToken();
            userId = tokenInfo.getUserId();
            agreement = tokenInfo.getAgreement();
            country = tokenInfo.getCountry();
            language = tokenInfo.getLanguage();
            timeZone = tokenInfo.getTimeZone();

            return this;
        }

        /**
         * Set an old push token.
         *
         * @param oldToken the old push token
         */
        public Builder oldToken(@Nullable String oldToken) {
            // Passing null clears a value copied earlier by tokenInfo, so no "oldToken" key is
            // sent.
            this.oldToken = oldToken;

            return this;
        }

        /**
         * Create an instance.
         *
         * @return The instance of {@link TokenRegisterRequest}
         */
        public TokenRegisterRequest build() {
            // No validation runs here; unset fields, including agreement, reach the request as
            // null.
            return new TokenRegisterRequest(this);
        }
    }

    /**
     * Reads the builder's fields at this moment, so later changes to the builder do not affect
     * this request.
     */
    private TokenRegisterRequest(@NonNull Builder builder) {
        this.oldToken = builder.oldToken;
        this.token = builder.token;
        this.agreement = builder.agreement;
        this.pushType = builder.pushType;
        this.timeZone = builder.timeZone;
        this.userId = builder.userId;
        this.country = builder.country;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }

    public static TokenRegisterRequest.Builder newBuilder(String token) {
        return new TokenRegisterRequest.Builder(token);
    }

    @Nullable
    public String getOldToken() {
        return oldToken;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Uses the server's key names, which match those TokenInfo's JSON constructor reads ("uid",
     * "timezoneId" and the three agreement flags). The agreement must be set, since its three
     * flags are read unconditionally; the method returns null, after logging, if JSONObject
     * rejects a value.
     */
    @Nullable
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("token", token)
                    .put("isNotificationAgreement", agreement.allowNotifications())
                    .put("isAdAgreement", agreement.allowAdvertisements())
                    .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                    .put("pushType", pushType)
                    .put("timezoneId", timeZone)
                    .put("uid", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);

            // Added only when present, so a request without an old token sends no "oldToken" key.
            String oldTokenPut = oldToken;
            if (oldTokenPut != null) {
                jsonObject.put("oldToken", oldTokenPut);
            }

            return jsonObject;
        } catch (JSONException exception) {
            PushLog.e(TAG, "fail to convert json object", exception);
            return null;
        }
    }

    /**
     * Same keys as toJsonObject, printed with two-space indent for logs; unlike toJsonObject it
     * falls back to Object.toString on a JSONException instead of returning null.
     */
    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("token", token)
                    .put("isNotificationAgreement", agreement.allowNotifications())
                    .put("isAdAgreement", agreement.allowAdvertisements())
                    .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                    .put("pushType", pushType)
                    .put("timezoneId", timeZone)
                    .put("uid", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);

            String oldTokenPut = oldToken;
            if (oldTokenPut != null) {
                jsonObject.put("oldToken", oldTokenPut);
            }

            return jsonObject
                    .toString(2);
        } catch (JSONException exception) {
            return super.toString();
        }
    }
}
