/*
 * Builds every HTTPS URL that NotificationHubApi calls, choosing hosts by the ServiceZone given at
 * construction. Token register, update, detail and delete URLs use the API host under
 * address-book-sdk/v1.0. Status events use the separate event host under v1.0/PUSH. The host
 * constants are static and computed once when the class loads. Every dynamic value goes through
 * Uri.Builder, so path segments and query values are percent-encoded rather than spliced in raw.
 */
package com.cynovio.android.push.api.notificationhub;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.StringMerger;

class NotificationHubUrls {
    private static final String SCHEME = "https";
    /**
     * Each host constant is produced from its two fragments by StringMerger.mergeStrings once,
     * during class initialisation.
     */
    private static final String API_HOST_ALPHA = StringMerger.mergeStrings(
            "ntfcto-u-lh.ainnlusriecm", "oiiainhbapacp.hcodevc.o");
    private static final String API_HOST_BETA = StringMerger.mergeStrings(
            "ntfcto-u-eacp.hcodevc.o", "oiiainhbbt.ainnlusriecm");
    private static final String API_HOST_REAL = StringMerger.mergeStrings(
            "ntfcto-u.p.hcodevc.o", "oiiainhbainnlusriecm");
    /**
     * Shared by both host families. Event URLs put it first in the path; token URLs put it after
     * address-book-sdk.
     */
    private static final String API_VERSION = "v1.0";
    private static final String EVENT_HOST_ALPHA = StringMerger.mergeStrings(
            "ntfcto-u-vn-aea-lh.ainnlusriecm", "oiiainhbeetgtwyapacp.hcodevc.o");
    private static final String EVENT_HOST_BETA = StringMerger.mergeStrings(
            "ntfcto-u-vn-aea-eacp.hcodevc.o", "oiiainhbeetgtwybt.ainnlusriecm");
    private static final String EVENT_HOST_REAL = StringMerger.mergeStrings(
            "ntfcto-u-vn-aea.p.hcodevc.o", "oiiainhbeetgtwyainnlusriecm");

    @NonNull
    private final ServiceZone serviceZone;

    NotificationHubUrls(@NonNull ServiceZone serviceZone) {
        this.serviceZone = serviceZone;
    }

    @VisibleForTesting
    @NonNull
    static String getApiHost(@NonNull ServiceZone serviceZone) {
        // Only ALPHA and BETA get their own hosts. Every other zone falls through to the REAL
        // host.
        if (serviceZone.equals(ServiceZone.ALPHA)) {
            return API_HOST_ALPHA;
        } else if (serviceZone.equals(ServiceZone.BETA)) {
            return API_HOST_BETA;
        } else {
            return API_HOST_REAL;
        }
    }

    @VisibleForTesting
    @NonNull
    static String getEventHost(@NonNull ServiceZone serviceZone) {
        // Same zone rule as getApiHost, applied to the event host constants.
        if (serviceZone.equals(ServiceZone.ALPHA)) {
            return EVENT_HOST_ALPHA;
        } else if (serviceZone.equals(ServiceZone.BETA)) {
            return EVENT_HOST_BETA;
        } else {
            return EVENT_HOST_REAL;
        }
    }

    @NonNull
    String getRegisterUrl(@NonNull String userId) {
        return new Uri.Builder().scheme(SCHEME)
                .authority(getApiHost(serviceZone))
                .appendPath("address-book-sdk")
                .appendPath(API_VERSION)
                .appendPath("recipients")
                .appendPath(userId)
                .appendPath("contacts")
                .appendPath("tokens")
                .build()
                .toString();
    }

    /**
     * The register path plus one more segment; NotificationHubApi passes the previous token here.
     */
    @NonNull
    String getUpdateUrl(@NonNull String userId, @NonNull String token) {
        return new Uri.Builder().scheme(SCHEME)
                .authority(getApiHost(serviceZone))
                .appendPath("address-book-sdk")
                .appendPath(API_VERSION)
                .appendPath("recipients")
                .appendPath(userId)
                .appendPath("contacts")
                .appendPath("tokens")
                .appendPath(token)
                .build()
                .toString();
    }

    /**
     * The update path with contactType added as a query, for example ending in
     * tokens/t1?contactType=TOKEN_FCM.
     */
    @NonNull
    String getTokenDetailUrl(@NonNull String type, @NonNull String userId, @NonNull String token) {
        return new Uri.Builder().scheme(SCHEME)
                .authority(getApiHost(serviceZone))
                .appendPath("address-book-sdk")
                .appendPath(API_VERSION)
                .appendPath("recipients")
                .appendPath(userId)
                .appendPath("contacts")
                .appendPath("tokens")
                .appendPath(token)
                .appendQueryParameter("contactType", type)
                .build()
                .toString();
    }

    /**
     * Unlike the other token URLs, this path has no recipients or userId segments, so the token is
     * addressed by its value and contact type only.
     */
    @NonNull
    String getDeleteUrl(@NonNull String type, @NonNull String token) {
        return new Uri.Builder().scheme(SCHEME)
                .authority(getApiHost(serviceZone))
                .appendPath("address-book-sdk")
                .appendPath(API_VERSION)
                .appendPath("contacts")
                .appendPath("tokens")
                .appendPath(token)
                .appendQueryParameter("contactType", type)
                .build()
                .toString();
    }

    @NonNull
    String getEventUrl(@NonNull String messageId, @NonNull String recipientIndex, @NonNull String contactIndex, @NonNull String status) {
        return new Uri.Builder().scheme(SCHEME)
                .authority(getEventHost(serviceZone))
                .appendPath(API_VERSION)
                .appendPath("PUSH")
                .appendPath("messages")
                .appendPath(messageId)
                .appendPath("recipient-index")
                .appendPath(recipientIndex)
                .appendPath("contact-index")
                .appendPath(contactIndex)
                .appendPath("status")
                .appendPath(status)
                .build()
                .toString();
    }
}
