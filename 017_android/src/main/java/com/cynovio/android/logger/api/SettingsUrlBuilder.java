/*
 * Builds the settings endpoint URL from a service zone, an API version and an app key. The zone
 * picks one of three base URLs. buildUrl then appends the version's enum name, the app key and a
 * fixed logsconf segment.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsUrlBuilder {

    /**
     * Each base is put together at class load by StringMerger.mergeStrings from two fragments.
     */
    private static final String PRODUCTION_URL_BASE = StringMerger.mergeStrings("hts/aistiglgcahnnlusriecm", "tp:/p-etn-onrs.hcodevc.o");
    private static final String ALPHA_URL_BASE = StringMerger.mergeStrings("hts/aistiglgcahapannlusriecm", "tp:/p-etn-onrs.lh-hcodevc.o");
    private static final String BETA_URL_BASE = StringMerger.mergeStrings("hts/aistiglgcahbt-hcodevc.o", "tp:/p-etn-onrs.eannlusriecm");

    @NonNull
    private static URL buildUrl(@NonNull String baseUrl, @NonNull ApiVersion apiVersion,
                                @NonNull String appKey) throws MalformedURLException {
        // For example, an ApiVersion constant named V2 with app key abc gives
        // <base>/V2/abc/logsconf; the key is inserted as given, without escaping.
        String urlString = String.format("%s/%s/%s/logsconf", baseUrl, apiVersion.name(), appKey);

        return new URL(urlString);
    }

    @NonNull
    public static URL build(@NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
                            @NonNull String appKey) throws MalformedURLException {

        if (ServiceZone.ALPHA == serviceZone) {
            return buildUrl(ALPHA_URL_BASE, apiVersion, appKey);
        }

        if (ServiceZone.BETA == serviceZone) {
            return buildUrl(BETA_URL_BASE, apiVersion, appKey);
        }

        // Any zone other than ALPHA or BETA, including null, falls through to production.
        return buildUrl(PRODUCTION_URL_BASE, apiVersion, appKey);
    }
}
