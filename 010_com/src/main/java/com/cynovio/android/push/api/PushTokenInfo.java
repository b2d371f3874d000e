/*
 * Holds the details of a registered push token: its type, owner, locale settings, consent flags
 * and device id, plus four timestamps. The constructor takes the timestamps as ISO 8601 strings
 * and converts each once through DateUtils, so the getters hand back Date objects rather than
 * strings. Every field is final and there is no setter. The deprecated country and language
 * getters delegate to the code getters, so both names return the same value.
 */
package com.cynovio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.util.DateUtils;

import java.util.Date;

/**
 * Push token information.
 */
public class PushTokenInfo {
    @NonNull
    private final String pushType;
    @NonNull
    private final String token;
    @NonNull
    private final String userId;
    @NonNull
    private final String countryCode;
    @NonNull
    private final String languageCode;
    @NonNull
    private final String timeZone;
    private final boolean notificationAgreement;
    private final boolean adAgreement;
    private final boolean nightAdAgreement;
    @NonNull
    private final String deviceId;

    /**
     * Each of these dates is filled from the matching constructor string; the three that go
     * through parseDate are null whenever their string is null.
     */
    @Nullable
    private final Date updatedDate;
    @Nullable
    private final Date adAgreementDate;
    @Nullable
    private final Date nightAdAgreementDate;
    @Nullable
    private final Date activatedDate;

    public PushTokenInfo(@NonNull String pushType, @NonNull String token, @NonNull String userId,
                         @NonNull String countryCode, @NonNull String languageCode, @NonNull String timeZone,
                         boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement,
                         @NonNull String deviceId, @NonNull String updatedDate, @Nullable String adAgreementDate,
                         @Nullable String nightAdAgreementDate, @NonNull String activatedDate) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.timeZone = timeZone;
        this.notificationAgreement = notificationAgreement;
        this.adAgreement = adAgreement;
        this.nightAdAgreement = nightAdAgreement;
        this.deviceId = deviceId;
        // parseDate forwards a non-null string to DateUtils and maps null to null; activatedDate
        // below is handed to DateUtils directly instead.
        this.updatedDate = parseDate(updatedDate);
        this.adAgreementDate = parseDate(adAgreementDate);
        this.nightAdAgreementDate = parseDate(nightAdAgreementDate);
        this.activatedDate = DateUtils.dateFromIso8601String(activatedDate);
    }

    /**
     * Returns null for a null input without calling DateUtils, so optional dates such as
     * adAgreementDate stay null rather than being parsed.
     */
    @Nullable
    private Date parseDate(@Nullable String date) {
        return date != null ? DateUtils.dateFromIso8601String(date) : null;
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

    /**
     * Alias only: returns exactly what getCountryCode returns.
     */
    @Deprecated
    @NonNull
    public String getCountry() {
        return getCountryCode();
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Alias only: returns exactly what getLanguageCode returns.
     */
    @Deprecated
    @NonNull
    public String getLanguage() {
        return getLanguageCode();
    }

    @NonNull
    public String getLanguageCode() {
        return languageCode;
    }

    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    public boolean isNotificationAgreement() {
        return notificationAgreement;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isNightAdAgreement() {
        return nightAdAgreement;
    }

    @Nullable
    public String getDeviceId() {
        return deviceId;
    }

    @Nullable
    public Date getUpdatedDate() {
        return updatedDate;
    }

    @Nullable
    public Date getAdAgreementDate() {
        return adAgreementDate;
    }

    @Nullable
    public Date getNightAdAgreementDate() {
        return nightAdAgreementDate;
    }

    @Nullable
    public Date getActivatedDate() {
        return activatedDate;
    }
}
