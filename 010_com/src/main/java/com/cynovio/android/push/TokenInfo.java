/*
 * Holds one push token's registration as the server reports it: the token, push type, user,
 * country, language, time zone, receive agreement and activation time. It is built either from a
 * server JSON object, where the agreement is derived from the language and optional flags, or from
 * plain values, as PushTokenApi.toTokenInfo does, which skips that derivation. All fields are
 * final, so an instance does not change after construction, and toString renders it as indented
 * JSON for logs.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.push.util.ToStringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The information of push token
 */
public class TokenInfo {
    @NonNull
    private final String pushType;
    @NonNull
    private final String token;
    @NonNull
    private final String userId;
    @NonNull
    private final String country;
    @NonNull
    private final String language;
    @NonNull
    private final String timeZone;
    @NonNull
    private final CynoVioPushAgreement agreement;
    @Nullable
    private final Date activatedDateTime;

    /**
     * Reads the server's key names ("uid", "timezoneId") rather than this class's field names;
     * getString throws JSONException when any of the six string keys or "activatedDateTime" is
     * missing, so a partial object yields no instance.
     */
    public TokenInfo(@NonNull JSONObject data) throws JSONException {
        pushType = data.getString("pushType");
        token = data.getString("token");
        userId = data.getString("uid");
        country = data.getString("country");
        // The chained assignment stores the language both in the field and in a local that decides
        // the advertisement default below.
        String languageCode = language = data.getString("language");
        timeZone = data.getString("timezoneId");

        activatedDateTime = DateUtils.dateFromIso8601String(data.getString("activatedDateTime"));

        // optBoolean yields false when "isNotificationAgreement" is absent, so a missing flag
        // means notifications are not agreed.
        CynoVioPushAgreement.Builder agreementBuilder =
                CynoVioPushAgreement.newBuilder(data.optBoolean("isNotificationAgreement"));

        // Outside Korea, advertisements are allowed unless the server says otherwise
        if (!languageCode.equals("ko")) {
            agreementBuilder.setAllowAdvertisements(true);
            agreementBuilder.setAllowNightAdvertisements(true);
        }

        // Explicit server flags are applied after the language default and so win over it; e.g.
        // language "en" with "isAdAgreement": false and no night flag ends with ads off but night
        // ads on.
        if (data.has("isAdAgreement")) {
            agreementBuilder.setAllowAdvertisements(data.getBoolean("isAdAgreement"));
        }

        if (data.has("isNightAdAgreement")) {
            agreementBuilder.setAllowNightAdvertisements(data.getBoolean("isNightAdAgreement"));
        }

        agreement = agreementBuilder.build();
    }

    /**
     * Takes the three agreement flags as given, with no language-based default, and builds the
     * agreement before delegating to the private constructor.
     */
    public TokenInfo(@NonNull String pushType, @NonNull String token, @NonNull String userId,
              @NonNull String country, @NonNull String language, @NonNull String timeZone,
              boolean allowNotification, boolean allowAdvertisement,
              boolean allowNightAdvertisement, @Nullable Date activatedDateTime) {
        this(pushType, token, userId, country, language, timeZone,
                CynoVioPushAgreement.newBuilder(allowNotification)
                        .setAllowAdvertisements(allowAdvertisement)
                        .setAllowNightAdvertisements(allowNightAdvertisement)
                        .build(), activatedDateTime
        );
    }

    private TokenInfo(@NonNull String pushType, @NonNull String token, @NonNull String userId,
                      @NonNull String country, @NonNull String language, @NonNull String timeZone,
                      @NonNull CynoVioPushAgreement agreement, @Nullable Date activatedDateTime) {

        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.language = language;
        this.timeZone = timeZone;
        this.agreement = agreement;
        this.activatedDateTime = activatedDateTime;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getToken() {
        return token;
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
    public String getTimeZone() {
        return timeZone;
    }

    @NonNull
    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    @Nullable
    public Date getActivatedDateTime() {
        return activatedDateTime;
    }

    @NonNull
    @Override
    public String toString() {
        // If building the JSON fails, falls back to Object.toString, so a JSONException does not
        // escape toString.
        try {
            return new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("userId", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timeZone", timeZone)
                    .put("agreement", ToStringUtils.nestedToString(agreement))
                    .put("activatedDateTime", activatedDateTime)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
