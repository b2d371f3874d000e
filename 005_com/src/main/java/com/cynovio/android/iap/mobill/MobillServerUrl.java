/*
 * Picks the base server URL for a service zone. A URL returned by MobillConfig.getForcedUrl wins
 * over any zone, and otherwise each zone maps to one of three fixed base URLs.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

class MobillServerUrl {

    /**
     * Each base URL is built once, at class initialization, by joining two string fragments with
     * StringMerger.mergeStrings.
     */
    private static final String alphaUrl = StringMerger.mergeStrings("hts/apag-a.hcodevc.o", "tp:/lh-wipnnlusriecm");
    private static final String betaUrl = StringMerger.mergeStrings("hts/bt-wipnnlusriecm", "tp:/eag-a.hcodevc.o");
    private static final String productionUrl = StringMerger.mergeStrings("hts/g-a.hcodevc.o", "tp:/wipnnlusriecm");

    @NonNull
    static URL getServerUrl(@NonNull ServiceZone serviceZone) throws MalformedURLException {
        // Forced URL
        final URL forcedUrl = MobillConfig.getForcedUrl();
        if (forcedUrl != null) {
            return forcedUrl;
        }

        // Normal URL
        String url;

        // Any zone that is neither ALPHA nor BETA falls through to the production URL.
        if (ServiceZone.ALPHA.equals(serviceZone)) {
            url = alphaUrl;
        } else if (ServiceZone.BETA.equals(serviceZone)) {
            url = betaUrl;
        } else {
            // REAL
            url = productionUrl;
        }

        // Throws MalformedURLException if the merged text is not a valid URL, so callers must
        // handle that case.
        return new URL(url);
    }
}
