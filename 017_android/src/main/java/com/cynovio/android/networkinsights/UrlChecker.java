/*
 * Probes a list of URLs with timed HTTP GET requests, one after another on a single background
 * thread, and hands each outcome to a listener. checkUrls queues one task that walks the list and
 * calls checkUrl for each URL. checkUrl turns the response or the failure into a UrlCheckResult
 * holding a code, a message and the elapsed milliseconds.
 */
package com.cynovio.android.networkinsights;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.network.NetworkManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlChecker {

    private static final int STATUS_TIMEOUT = 408;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int TIMEOUT_MILLIS = 10 * 1000;
    public static final int NOT_CONNECTED = -1;

    private final Context context;
    private final ResultListener listener;

    /**
     * A single worker thread means lists from repeated checkUrls calls are checked in submission
     * order and never overlap, and every listener callback runs on that thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public UrlChecker(@NonNull Context context, @NonNull ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @WorkerThread
    @NonNull
    private UrlCheckResult checkUrl(@NonNull String urlStr) {
        String message;
        int status;
        long latency;

        // This default survives only when the request throws while the device is still connected,
        // so such failures report 404 with the exception's message.
        status = HTTP_NOT_FOUND;
        long start = System.currentTimeMillis();
        try {
            DefaultHttpResponse response =
                    HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .setUrl(urlStr.trim()).setMethod("GET")
                            .setConnectTimeout(TIMEOUT_MILLIS)
                            .setReadTimeout(TIMEOUT_MILLIS)
                            .build(), DefaultHttpResponse.class);
            status = response.getCode();
            message = response.getMessage();
        } catch (IOException e) {
            if (NetworkManager.isConnected(context)) {
                message = e.getMessage();
            } else {
                // Connectivity is checked only after a failure, so an offline request reports -1
                // instead of 404.
                status = NOT_CONNECTED;
                message = "Network is not connected.";
            }
        } finally {
            // Latency is taken in the finally block, so it is recorded for both success and
            // failure. The timeout check runs last and overrides any earlier status: an offline
            // failure after 10000 ms reports 408, not -1.
            latency = System.currentTimeMillis() - start;
            // Requests that took at least the timeout are reported as timed out.
            if (latency >= TIMEOUT_MILLIS) {
                status = STATUS_TIMEOUT;
            }
        }

        UrlCheckResult urlCheckResult = new UrlCheckResult(urlStr);
        urlCheckResult.setLatency(latency);
        urlCheckResult.setStatusCode(status);
        urlCheckResult.setStatusMessage(message);

        return urlCheckResult;
    }

    /**
     * Checks each url on a background thread and reports every result to the listener.
     * @param urls url list
     */
    @WorkerThread
    public void checkUrls(@NonNull List<String> urls) {
        // The list is read when the task runs, not when this method returns. Each URL can take up
        // to a full connect plus read timeout before the next one starts.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    listener.onResult(checkUrl(url));
                }
            }
        });
    }

    public interface ResultListener {
        void onResult(@NonNull UrlCheckResult result);
    }

    /**
     * statusCode is -1, 408, 404 or the server's code. statusMessage may be null when the response
     * or exception carries no message.
     */
    public static class UrlCheckResult {
        private final String url;
        private int statusCode;
        private long latency;
        private String statusMessage;

        UrlCheckResult(@NonNull String url) {
            this.url = url;
        }

        @NonNull
        public String getUrl() {
            return url;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setLatency(long latency) {
            this.latency = latency;
        }

        public long getLatency() {
            return latency;
        }

        public void setStatusMessage(@Nullable String statusMessage) {
            this.statusMessage = statusMessage;
        }

        @Nullable
        public String getStatusMessage() {
            return statusMessage;
        }
    }
}
