/*
 * Fetches the remote logger settings over HTTP on a worker thread and turns the reply into a
 * SettingsBody. The three-argument getSettings builds the endpoint with SettingsUrlBuilder and
 * hands it to the URL overload. That overload wraps the URL in a SettingsRequest, runs it through
 * HttpClient as a SettingsResponse and logs both through SettingsLogger. It parses the body only
 * when the response is successful. Failures in URL building, I/O, JSON parsing or a non-successful
 * status all reach callers as a SettingsException.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

public class SettingsApi {

    private static final String TAG = "SettingsApi";

    @NonNull
    @WorkerThread
    public static SettingsBody getSettings(@NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
                                           @NonNull String appKey) throws SettingsException {
        try {
            URL url = SettingsUrlBuilder.build(apiVersion, serviceZone, appKey);
            return getSettings(url);
        } catch (MalformedURLException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    @NonNull
    @WorkerThread
    public static SettingsBody getSettings(@NonNull URL url) throws SettingsException {
        Validate.runningNotOnUiThread(SettingsApi.class.getCanonicalName() + "#call() method should be called from the worker thread");

        try {
            SettingsRequest request = new SettingsRequest(url);
            SettingsLogger.log(TAG, "Settings request: " + request);

            SettingsResponse response = execute(request);
            SettingsLogger.log(TAG, "Settings response: " + response);

            if (response.isSuccessful()) {
                return response.parseBody();
            }

            // A failed response becomes a message built from the response message and code, such
            // as "Not Found (404)".
            String message = String.format(Locale.getDefault(), "%s (%d)", response.getMessage(), response.getCode());
            throw new SettingsException(message);
        } catch (IOException | JSONException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    @NonNull
    @WorkerThread
    private static SettingsResponse execute(@NonNull SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsResponse.class);
    }
}
