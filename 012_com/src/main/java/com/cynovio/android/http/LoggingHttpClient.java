package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/**
 * The HTTP client of the log transport. It sends like {@link HttpClient} but tells failures apart:
 * {@link ConnectionException} (no connection), {@link TransmissionException} (I/O while sending or
 * reading) and {@link ResponseException} (the response object cannot be built).
 */
public final class LoggingHttpClient {

    private LoggingHttpClient() {
    }

    @WorkerThread
    @NonNull
    public static <T extends DefaultHttpResponse> T execute(@NonNull HttpRequest request,
                                                            @NonNull Class<T> responseClass)
            throws ConnectionException, TransmissionException, ResponseException {
        T response;
        try {
            response = HttpClient.newResponse(responseClass);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ResponseException("Cannot create " + responseClass.getName() + ": " + e, e);
        }

        HttpURLConnection connection;
        try {
            connection = HttpClient.openConnection(request);
            connection.connect();
        } catch (IOException e) {
            throw new ConnectionException(e.toString(), e);
        }

        try {
            HttpClient.writeBody(connection, request.getBody());
            HttpClient.readResponse(connection, response);
            return response;
        } catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
            // A pooled connection may only reach the server here.
            throw new ConnectionException(e.toString(), e);
        } catch (IOException e) {
            throw new TransmissionException(e.toString(), e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The connection to the server could not be made.
     */
    public static class ConnectionException extends Exception {
        public ConnectionException(@Nullable String message, @Nullable Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Sending the request or reading the response failed.
     */
    public static class TransmissionException extends Exception {
        public TransmissionException(@Nullable String message, @Nullable Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The response object could not be built.
     */
    public static class ResponseException extends Exception {
        public ResponseException(@Nullable String message, @Nullable Throwable cause) {
            super(message, cause);
        }
    }
}
