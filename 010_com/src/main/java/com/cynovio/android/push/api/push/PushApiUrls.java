/*
 * Builds the endpoint strings used by PushApi for a single service zone, which is fixed at
 * construction. Each URL method picks a host through getTokenHost, getTagHost or getEventHost,
 * then adds path segments and query values with Uri.Builder, which percent-encodes each one. Token
 * and tag-id endpoints use the v2.3 path and delivery receipts use v2.0. Instances hold only the
 * zone, so one object can build any number of URLs in any order.
 */
package com.cynovio.android.push.api.push;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.StringMerger;

import java.util.List;

/**
 * Class to manage the URL for the service zone and API call.
 */
class PushApiUrls {

    private static final String SCHEME = "https";
    /**
     * Used by every token and tag-id URL; only eventUrl uses VERSION_2_0.
     */
    private static final String VERSION_2_3 = "v2.3";
    private static final String VERSION_2_0 = "v2.0";

    // Token Host
    private static final String ALPHA_TOKEN_HOST = StringMerger.mergeStrings(
            "ps-lh.ainnlusriecm", "uhapacp.hcodevc.o");
    /**
     * Each host constant is computed once, when the class loads, by StringMerger.mergeStrings from
     * two fragments, so a host can only be changed through its fragments.
     */
    private static final String BETA_TOKEN_HOST = StringMerger.mergeStrings(
            "ps-eacp.hcodevc.o", "uhbt.ainnlusriecm");
    private static final String TOKEN_HOST = StringMerger.mergeStrings(
            "ps.p.hcodevc.o", "uhainnlusriecm");

    // Tag Host
    private static final String ALPHA_TAG_HOST = StringMerger.mergeStrings(
            "ps-lh.ainnlusriecm", "uhapacp.hcodevc.o");
    /**
     * For each zone the tag host is built from the same two fragments as the token host for that
     * zone.
     */
    private static final String BETA_TAG_HOST = StringMerger.mergeStrings(
            "ps-eacp.hcodevc.o", "uhbt.ainnlusriecm");
    private static final String TAG_HOST = StringMerger.mergeStrings(
            "ps.p.hcodevc.o", "uhainnlusriecm");

    // Event Host
    private static final String ALPHA_EVENT_HOST = StringMerger.mergeStrings(
            "ntfcto-tt-lh.p.hcodevc.o", "oiiainsasapaainnlusriecm");
    /**
     * The event hosts use fragments separate from the token and tag ones, so receipts may go to a
     * different authority.
     */
    private static final String BETA_EVENT_HOST = StringMerger.mergeStrings(
            "ntfcto-tt-eaainnlusriecm", "oiiainsasbt.p.hcodevc.o");
    private static final String EVENT_HOST = StringMerger.mergeStrings(
            "ntfcto-tt.p.hcodevc.o", "oiiainsasainnlusriecm");

    /**
     * Set only by the constructor; every URL method reads it to choose its host.
     */
    @NonNull
    private final ServiceZone serviceZone;

    PushApiUrls(@NonNull ServiceZone serviceZone) {
        this.serviceZone = serviceZone;
    }

    @VisibleForTesting
    @NonNull
    static String getTokenHost(@NonNull ServiceZone serviceZone) {
        // Zones are tested in a fixed order. ALPHA maps to ALPHA_TOKEN_HOST, BETA maps to
        // BETA_TOKEN_HOST, and any other ServiceZone value falls through to TOKEN_HOST.
        if (serviceZone.equals(ServiceZone.ALPHA)) {
            return ALPHA_TOKEN_HOST;
        }
        if (serviceZone.equals(ServiceZone.BETA)) {
            return BETA_TOKEN_HOST;
        }
        return TOKEN_HOST;
    }

    @VisibleForTesting
    @NonNull
    static String getTagHost(@NonNull ServiceZone serviceZone) {
        // Uses the same zone mapping as getTokenHost; any zone that is neither ALPHA nor BETA gets
        // TAG_HOST.
        if (serviceZone.equals(ServiceZone.ALPHA)) {
            return ALPHA_TAG_HOST;
        }
        if (serviceZone.equals(ServiceZone.BETA)) {
            return BETA_TAG_HOST;
        }
        return TAG_HOST;
    }

    @VisibleForTesting
    @NonNull
    static String getEventHost(@NonNull ServiceZone serviceZone) {
        // Uses the same zone mapping again; any zone that is neither ALPHA nor BETA gets
        // EVENT_HOST.
        if (serviceZone.equals(ServiceZone.ALPHA)) {
            return ALPHA_EVENT_HOST;
        }
        if (serviceZone.equals(ServiceZone.BETA)) {
            return BETA_EVENT_HOST;
        }
        return EVENT_HOST;
    }

    @NonNull
    String registerTokenUrl(@NonNull String appKey) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTokenHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens")
                .build()
                .toString();
    }

    @NonNull
    String tokenDetailsUrl(@NonNull String appKey, @NonNull String pushType, @NonNull String token) {
        // The token goes in as a path segment and pushType as a query value. The result equals
        // deleteTokenUrl, so only the HTTP method chosen in PushApi (GET or DELETE) tells the two
        // calls apart.
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTokenHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens")
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build()
                .toString();
    }

    @NonNull
    String deleteTokenUrl(@NonNull String appKey, @NonNull String pushType, @NonNull String token) {
        // Must stay identical to tokenDetailsUrl; PushApi sends DELETE to this URL.
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTokenHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens")
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build()
                .toString();
    }

    @NonNull
    String fetchTagIdsUrl(@NonNull String appKey, @NonNull String userId) {
        // The fetch, create and update tag-id URLs are identical. PushApi tells them apart by
        // sending GET, POST or PUT respectively.
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTagHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("uids")
                .appendPath(userId)
                .appendPath("tag-ids")
                .build()
                .toString();
    }

    @NonNull
    String createTagIdsUrl(@NonNull String appKey, @NonNull String userId) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTagHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("uids")
                .appendPath(userId)
                .appendPath("tag-ids")
                .build()
                .toString();
    }

    @NonNull
    String updateTagIdsUrl(@NonNull String appKey, @NonNull String userId) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTagHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("uids")
                .appendPath(userId)
                .appendPath("tag-ids")
                .build()
                .toString();
    }

    @NonNull
    String deleteTagIdsUrl(@NonNull String appKey, @NonNull String userId, @NonNull List<String> tagIds) {
        // The tags are joined with commas, for example ["a","b"] becomes "a,b".
        // appendQueryParameter then encodes the comma, giving tagIds=a%2Cb. An empty list gives
        // tagIds= with an empty value.
        String encodedTagIds = TextUtils.join(",", tagIds);
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getTagHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_3)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("uids")
                .appendPath(userId)
                .appendPath("tag-ids")
                .appendQueryParameter("tagIds", encodedTagIds)
                .build()
                .toString();
    }

    @NonNull
    String eventUrl(@NonNull String appKey) {
        // Uses the event host and the v2.0 path, unlike every other URL here.
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(getEventHost(serviceZone))
                .appendPath("push")
                .appendPath(VERSION_2_0)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build()
                .toString();
    }
}
