/*
 * Sends an HTTP request for the API implementations and turns failures into MobillException.
 * Transport errors become network errors and non-successful responses keep their code and message.
 * The response type is then built by reflection from the body text.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Constructor;

abstract class MobillRequestExecutor implements MobillApi {
    <T extends MobillResponse> T execute(@NonNull HttpRequest request, @NonNull Class<T> clazz) throws MobillException {
        final DefaultHttpResponse response;

        try {
            response = HttpClient.execute(request, DefaultHttpResponse.class);
            if (!response.isSuccessful()) {
                // This is thrown outside the IOException handler, so it reaches the caller
                // unchanged.
                throw new MobillException(response.getCode(), response.getMessage());
            }
        } catch (IOException e) {
            throw MobillExceptions.newNetworkError(e.toString(), e);
        }

        try {
            // Response classes are created through their (String) constructor.
            final Constructor<T> constructor = clazz.getDeclaredConstructor(String.class);
            // Any failure here becomes a developer error, including a missing String constructor
            // or a JSONException that the response constructor throws and reflection wraps.
            return constructor.newInstance(response.getBody());
        } catch (Exception e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }
}
