/*
 * Resolves the base URL for Mobill calls: a URL forced through MobillConfig is returned first,
 * otherwise getServerUrl picks one of four constant addresses by service zone and gateway flag,
 * and getUrl turns that text into a URL.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

class MobillUrlProvider {
    /**
     * Each address is produced by StringMerger.mergeStrings from two string parts when the class
     * is loaded.
     */
    private static final String ALPHA_URL = StringMerger.mergeStrings("hts/apaaiipcodtatcm", "tp:/lh-p-a.lu.os.o");
    private static final String BETA_URL = StringMerger.mergeStrings("hts/bt-p-a.lu.os.o", "tp:/eaaiipcodtatcm");
    private static final String DEFAULT_URL = StringMerger.mergeStrings("hts/aiipcodtatcm", "tp:/p-a.lu.os.o");
    private static final String ACCELERATION_URL = StringMerger.mergeStrings("hts/aiipacgl.osoe.e", "tp:/p-atc.sbtatvnnt");

    static URL getUrl(@NonNull ServiceZone zone, boolean usingHeraldGateway) throws MalformedURLException {
        // 수동 설정 URL이 있으면 우선한다.
        URL forcedUrl = MobillConfig.getForcedUrl();
        if (forcedUrl != null) {
            return forcedUrl;
        }

        return new URL(MobillUrlProvider.getServerUrl(zone, usingHeraldGateway));
    }

    /**
     * Zone is checked before the gateway flag, so ALPHA and BETA ignore usingHeraldGateway; any
     * other zone gets ACCELERATION_URL only when the flag is true, else DEFAULT_URL.
     */
    private static String getServerUrl(@NonNull ServiceZone zone, boolean usingHeraldGateway) {
        if (ServiceZone.ALPHA.equals(zone)) {
            return MobillUrlProvider.ALPHA_URL;
        }
        if (ServiceZone.BETA.equals(zone)) {
            return MobillUrlProvider.BETA_URL;
        }
        if (usingHeraldGateway) {
            return MobillUrlProvider.ACCELERATION_URL;
        }
        return MobillUrlProvider.DEFAULT_URL;
    }

}
