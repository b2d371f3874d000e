package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an {@link HttpRequest} with {@link HttpURLConnection} and returns the response.
 */
public final class HttpClient {

    private HttpClient() {
    }

    /**
     * Sends the request.
     *
     * @return a {@link DefaultHttpResponse}
     * @throws IOException if connecting, sending or reading fails
     */
    @WorkerThread
    @NonNull
    public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, DefaultHttpResponse.class);
    }

    /**
     * Sends the request and returns the response as a new instance of the given class, made with its
     * no-argument constructor.
     *
     * @throws IOException              if connecting, sending or reading fails
     * @throws IllegalArgumentException if the response class cannot be instantiated
     */
    @WorkerThread
    @NonNull
    public static <T extends DefaultHttpResponse> T execute(@NonNull HttpRequest request,
                                                            @NonNull Class<T> responseClass)
            throws IOException {
        HttpURLConnection connection = openConnection(request);
        try {
            connection.connect();
            writeBody(connection, request.getBody());
            T response;
            try {
                response = newResponse(responseClass);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalArgumentException("Cannot create " + responseClass.getName(), e);
            }
            readResponse(connection, response);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens a connection set up with the request's method, timeouts and headers. It is not yet
     * connected.
     */
    @NonNull
    static HttpURLConnection openConnection(@NonNull HttpRequest request) throws IOException {
        URLConnection urlConnection = request.getUrl().openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + request.getUrl());
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setRequestMethod(request.getMethod());
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);

        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        if (request.getBody() != null) {
            connection.setDoOutput(true);
        }
        return connection;
    }

    /**
     * Writes the body as UTF-8; does nothing for a null body.
     */
    static void writeBody(@NonNull HttpURLConnection connection, @Nullable String body) throws IOException {
        if (body == null) {
            return;
        }
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            out.close();
        }
    }

    @NonNull
    static <T extends DefaultHttpResponse> T newResponse(@NonNull Class<T> responseClass)
            throws ReflectiveOperationException {
        Constructor<T> constructor = responseClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Reads status code, message and body into the response. For a non-2xx status the body is read
     * from the error stream.
     */
    static void readResponse(@NonNull HttpURLConnection connection, @NonNull DefaultHttpResponse response)
            throws IOException {
        int code = connection.getResponseCode();
        response.setCode(code);
        response.setMessage(connection.getResponseMessage());

        InputStream in;
        if (code >= 200 && code < 300) {
            in = connection.getInputStream();
        } else {
            in = connection.getErrorStream();
        }
        response.setBody(in != null ? readFully(in) : null);
    }

    @NonNull
    private static String readFully(@NonNull InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
