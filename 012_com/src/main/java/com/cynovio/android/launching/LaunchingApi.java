package com.cynovio.android.launching;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.util.StringMerger;

import java.io.IOException;
import java.net.URL;

/**
 * Launching Service API class.
 */
class LaunchingApi {
    /**
     * Timeouts apply separately to connecting and to reading. A stalled server can hold the caller
     * for several seconds.
     */
    private static final String LOG_TAG = "LaunchingApi";

    /**
     * Server connection timeout ({@value} ms).
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Timeout for reading server response ({@value} ms).
     */
    private static final int READ_TIMEOUT_MS = 5000;

    private static final String REAL_HOST = StringMerger.mergeStrings("lucigainnlusriecm", "anhn.p.hcodevc.o");
    private static final String ALPHA_HOST = StringMerger.mergeStrings("lucigapaainnlusriecm", "anhn-lh.p.hcodevc.o");

    private final ServiceZone serviceZone;
    private final String apiVersion;
    private final String projectKey;

    /**
     * Generates and returns an instance of {@link LaunchingApi} with launching API version and app key.
     *
     * @param serviceZone the service zone
     * @param apiVersion  the API version of the launching server
     * @param projectKey  the launching application key
     */
    LaunchingApi(
            @NonNull ServiceZone serviceZone,
            @NonNull String apiVersion,
            @NonNull String projectKey) {
        this.serviceZone = serviceZone;
        this.apiVersion = apiVersion;
        this.projectKey = projectKey;
    }

    /**
     * Returns server API address.
     *
     * @param serviceZone the service zone
     * @return the API address
     */
    @VisibleForTesting
    @NonNull
    static String getHost(@NonNull ServiceZone serviceZone) {
        // Every zone other than ALPHA uses the real host.
        String host = REAL_HOST;
        if (ServiceZone.ALPHA == serviceZone) {
            host = ALPHA_HOST;
        }
        return host;
    }

    /**
     * Fetches {@link LaunchingResponse} from launching server
     *
     * @param url request URL
     * @return {@link LaunchingResponse} instance
     */
    @NonNull
    private LaunchingResponse fetchResponse(@NonNull URL url) throws IOException {
        return HttpClient.execute(DefaultHttpRequest.newBuilder()
                .setUrl(url)
                .setMethod("GET")
                .setConnectTimeout(CONNECT_TIMEOUT_MS)
                .setReadTimeout(READ_TIMEOUT_MS)
                .build(), LaunchingResponse.class);
    }

    /**
     * Requests configurations for specified subkeys.
     *
     * @param subKeys module name followed module req.version followed project id
     * @return the HTTP response
     */
    @NonNull
    public LaunchingResponse requestConfigurations(@Nullable String... subKeys) throws IOException {
        // new URL throws MalformedURLException, which is an IOException, so callers handle it
        // together with network errors.
        String apiUrl = buildUrl(subKeys);
        URL url = new URL(apiUrl);
        return fetchResponse(url);
    }

    /**
     * Builds an API URL for the Launching server.
     *
     * @param subKeys configuration sub keys
     * @return API URL
     */
    @VisibleForTesting
    @NonNull
    String buildUrl(@Nullable String... subKeys) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(getHost(serviceZone))
                .appendPath("launching")
                .appendPath(apiVersion)
                .appendPath("appkeys");
        builder.appendPath(projectKey)
                .appendPath("configurations");

        StringBuilder subKeyBuilder = new StringBuilder();
        if (subKeys != null) {
            for (String subKey : subKeys) {
                // Keys are joined with dots in argument order. A null element is appended as the
                // text "null".
                subKeyBuilder.append(subKey).append(".");
            }
        }
        // Removes the trailing dot, so "a.b." becomes "a.b".
        if (subKeyBuilder.length() > 0) {
            subKeyBuilder.setLength(subKeyBuilder.length() - 1);
        }
        // The parameter is always sent. It is empty when there are no keys or the key array is
        // null.
        builder.appendQueryParameter("subKey", subKeyBuilder.toString());
        return builder.toString();
    }
}
