/*
 * Sends one batch of log data over HTTP and turns the outcome into either a LogResponse or a
 * LoggingException. send builds a LoggingRequest from the data, runs it through LoggingHttpClient
 * and rejects any status outside 200–299. It then parses the response body. Each failure kind
 * along that path is mapped to its own LoggingResult code, so callers only ever handle
 * LoggingException.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.http.LoggingHttpClient;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;

/**
 * 로그를 전송하는 클래스입니다.
 */
class HttpLogSender implements LogSender {
    private static final String TAG = "LoggingClient";

    @WorkerThread
    @NonNull
    private LogHttpResponse executeRequest(@NonNull LoggingRequest request)
        throws LoggingHttpClient.ConnectionException,
               LoggingHttpClient.TransmissionException,
               LoggingHttpClient.ResponseException {
        return LoggingHttpClient.execute(request, LogHttpResponse.class);
    }

    /**
     * Accepts only 2xx statuses: HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so 204 passes while
     * 301 or 404 fail.
     */
    private static boolean isSuccessCode(@NonNull HttpResponse response) {
        return response.getCode() >= HttpURLConnection.HTTP_OK
            && response.getCode() < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    @WorkerThread
    @NonNull
    @Override
    public LogResponse send(@NonNull LoggingData data) throws LoggingException {
        try {
            LoggingRequest request = new LoggingRequest(data);
            DebugLog.log(TAG, "Logging request: " + request);

            LogHttpResponse response = executeRequest(request);
            DebugLog.log(TAG, "Logging response: " + response);

            if (!isSuccessCode(response)) {
                // A non-2xx status, for example 500 with message "Internal Server Error", becomes
                // RESULT_FAILURE with the text "Internal Server Error (500)". In that case the
                // body is never parsed.
                String message = String.format(Locale.getDefault(), "%s (%d)",
                    response.getMessage(), response.getCode());
                throw new LoggingException(LoggingResult.RESULT_FAILURE, message);
            }
            return response.parseBody();

        } catch (JSONException e) {
            // JSON errors come from building the request body or from parsing the response body,
            // including a null body. They are reported as developer errors rather than network
            // errors.
            throw new LoggingException(LoggingResult.RESULT_DEVELOPER_ERROR, e.getMessage(), e);
        } catch (LoggingHttpClient.ConnectionException e) {
            throw new LoggingException(LoggingResult.RESULT_NETWORK_CONNECTION_ERROR, e.getMessage(), e);
        } catch (LoggingHttpClient.TransmissionException e) {
            throw new LoggingException(LoggingResult.RESULT_NETWORK_TRANSMISSION_ERROR, e.getMessage(), e);
        } catch (LoggingHttpClient.ResponseException e) {
            throw new LoggingException(LoggingResult.RESULT_NETWORK_RESPONSE_ERROR, e.getMessage(), e);
        }
    }

}
