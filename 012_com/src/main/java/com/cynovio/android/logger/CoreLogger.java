/*
 * CoreLogger moves each log from log() into LogReceiver, which enriches and filters batches on its
 * own thread. Surviving batches go to LogTransfer, which sends them to the server, stores them
 * locally or reports them as failed. The receiver's and transfer's batch callbacks come back
 * through ReceiverCallback and TransferCallback. Each batch is then split into per-log calls on
 * the optional Listener, posted through one single-thread executor. The constructors wire all of
 * this, and start() launches the receiver and transfer threads.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.api.LoggingUrl;
import com.cynovio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 로깅을 위한 클래스
 */
public class CoreLogger {

    private static final String TAG = "CoreLogger";

    // logType, logSource 의 기본 값
    private static final String DEFAULT_LOG_TYPE = "DEFAULT";
    private static final String LOG_SOURCE = "cynovio-sdk";

    private final ApiVersion apiVersion;
    private final String projectKey;
    private final String projectVersion;

    private final LogReceiver receiver;
    private final LogTransfer transfer;
    private final ExecutorService executor;

    @Nullable
    private Listener listener;

    interface Listener {
        void onSent(@NonNull LogData item);

        void onFiltered(@NonNull LogData item, @NonNull LogFilter filter);

        void onStored(@NonNull LogData item);

        void onFailed(@NonNull LogData item, @NonNull Exception e);
    }

    /**
     * 로거를 생성한다.
     *
     * @param baseUrl        API 의 base url
     * @param apiVersion     API 버전
     * @param projectKey     프로젝트 아이디
     * @param projectVersion 프로젝트 버전
     * @throws MalformedURLException URL 형식이 맞지 않을 때 발생
     */
    public CoreLogger(@NonNull Context context, @NonNull String baseUrl, @NonNull ApiVersion apiVersion,
               @NonNull String projectKey, @NonNull String projectVersion) throws MalformedURLException {
        // Both public constructors differ only in how the logging endpoint URL is built;
        // LoggingUrl.build may throw MalformedURLException before any thread or queue exists.
        this(apiVersion, projectKey, projectVersion,
                new LogReceiver(),
                new LogTransfer(context, LoggingUrl.build(baseUrl, apiVersion), projectKey));
    }

    /**
     * 로거를 생성한다.
     *
     * @param cloudEnvironment 클라우드 환경
     * @param serviceZone      서비스 존
     * @param apiVersion       API 버전
     * @param projectKey       프로젝트 아이디
     * @param projectVersion   프로젝트 버전
     * @throws MalformedURLException URL 형식이 맞지 않을 때 발생
     */
    public CoreLogger(@NonNull Context context, @NonNull String cloudEnvironment, @NonNull ServiceZone serviceZone, @NonNull ApiVersion apiVersion,
               @NonNull String projectKey, @NonNull String projectVersion) throws MalformedURLException {
        this(apiVersion, projectKey, projectVersion,
                new LogReceiver(),
                new LogTransfer(context, LoggingUrl.build(cloudEnvironment, serviceZone, apiVersion), projectKey));
    }

    private CoreLogger(@NonNull ApiVersion apiVersion,
                       @NonNull String projectKey, @NonNull String projectVersion,
                       @NonNull LogReceiver receiver, @NonNull LogTransfer transfer) {
        this.apiVersion = apiVersion;
        this.projectKey = projectKey;
        this.projectVersion = projectVersion;

        this.receiver = receiver;
        // MetadataEnricher is registered before anything added through addEnricher. LogReceiver
        // applies enrichers in list order, each seeing the fields put by earlier ones, so later
        // enrichers already see the filled-in defaults.
        this.receiver.setListener(new ReceiverCallback());
        this.receiver.addEnricher(new MetadataEnricher());

        this.transfer = transfer;
        this.transfer.setListener(new TransferCallback());

        // A single worker runs all listener callbacks one at a time, in dispatch order, away from
        // the receiver's and sender's threads.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The listener field is read when the task runs, not when it is queued. So setting or clearing
     * the listener after dispatch still decides who gets the pending callbacks.
     */
    private void dispatchSent(@NonNull List<LogData> items) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData item : items) {
                    if (listener != null) {
                        listener.onSent(item);
                    }
                }
            }
        });
    }

    private void dispatchFiltered(@NonNull List<LogData> items, @NonNull LogFilter filter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData item : items) {
                    if (listener != null) {
                        listener.onFiltered(item, filter);
                    }
                }
            }
        });
    }

    private void dispatchStored(@NonNull List<LogData> items) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData item : items) {
                    if (listener != null) {
                        listener.onStored(item);
                    }
                }
            }
        });
    }

    private void dispatchFailed(@NonNull List<LogData> items, @NonNull Exception e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData item : items) {
                    if (listener != null) {
                        listener.onFailed(item, e);
                    }
                }
            }
        });
    }

    /**
     * Logger 를 시작한다.
     */
    public void start() {
        // The receiver starts first, so logs offered before start() wait in its 2048-entry queue
        // until its thread takes them.
        receiver.start();
        transfer.start();
    }

    /**
     * Logger 를 종료한다.
     */
    void stop() {
        receiver.stop();
        transfer.stop();
    }

    /**
     * 로그를 등록한다.
     *
     * @param item 로그
     */
    public void log(@NonNull LogData item) {
        // offer never blocks. When 2048 logs are already waiting, this log is dropped and only
        // this warning is printed. LoggerLog.w prints even when LoggerLog is disabled.
        if (!receiver.offer(item)) {
            LoggerLog.w("CoreLogger", "Receiver queue is full.");
        }
    }

    /**
     * 로그 필터를 추가한다.
     *
     * @param filter 로그 필터
     */
    public void addFilter(@NonNull LogFilter filter) {
        // LogReceiver skips filters whose isEnabled() is false. A log for which a filter returns 1
        // is removed from the batch and reported through onFiltered with that filter.
        receiver.addFilter(filter);
    }

    /**
     * 로그 출력 필드 추가를 위한 인터페이스
     *
     * @param enricher 로그 출력 필드 추가를 위한 인터페이스
     */
    public void addEnricher(@NonNull LogEnricher.Enricher enricher) {
        receiver.addEnricher(enricher);
    }

    /**
     * 리스너를 설정한다.
     *
     * @param listener 리스너
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    private class ReceiverCallback implements LogReceiver.ReceiverListener {
        @Override
        public void onReceived(@NonNull List<LogData> items) {
            try {
                // Runs on the receiver's thread. enqueue wraps the batch in a BulkData and blocks
                // while the send queue already holds 2048 batches; if interrupted, the whole batch
                // is reported failed.
                transfer.enqueue(items);
            } catch (InterruptedException e) {
                dispatchFailed(items, e);
            }
        }

        @Override
        public void onFiltered(@NonNull List<LogData> items, @NonNull LogFilter filter) {
            dispatchFiltered(items, filter);
        }
    }

    private class TransferCallback implements LogTransfer.TransferListener {
        @Override
        public void onSaved(@NonNull List<LogData> items) {
            // LogTransfer calls onSaved with the logs the server confirmed by transaction ID, so
            // they reach the listener as onSent.
            dispatchSent(items);
        }

        @Override
        public void onSent(@NonNull List<LogData> items) {
            // LogTransfer calls onSent after writing logs to local storage for a later retry, so
            // they reach the listener as onStored.
            dispatchStored(items);
        }

        @Override
        public void onFailed(@NonNull List<LogData> items, @NonNull Exception e) {
            dispatchFailed(items, e);
        }
    }

    /**
     * Returns only the fields the log lacks, which the receiver merges into the log. For example,
     * a log with logType "CRASH" and createTime 0 keeps its type but gains createTime set to now,
     * plus any other missing defaults.
     */
    private class MetadataEnricher implements LogEnricher.Enricher {
        @Override
        public Map<String, Object> toMap(@NonNull LogData item) {
            Map<String, Object> fields = new HashMap<>();

            if (item.getProjectName() == null) {
                fields.put("projectName", projectKey);
            }

            if (item.getProjectVersion() == null) {
                fields.put("projectVersion", projectVersion);
            }

            if (item.getLogType() == null) {
                fields.put("logType", DEFAULT_LOG_TYPE);
            }

            if (item.getLogVersion() == null) {
                // The API version enum constant's name becomes the log version.
                fields.put("logVersion", apiVersion.name());
            }

            if (item.getLogSource() == null) {
                fields.put("logSource", LOG_SOURCE);
            }

            // A createTime of 0 counts as unset; LogTransfer later overwrites every log's time
            // with the moment the batch is sent.
            if (item.getCreateTime() == 0L) {
                fields.put("createTime", System.currentTimeMillis());
            }

            if (item.getTransactionId() == null) {
                // Each log gets its own random ID. LogTransfer maps the server's per-result
                // transactionID back to the log it belongs to, so results without a matching ID
                // are ignored.
                fields.put("transactionID", UUID.randomUUID().toString());
            }

            return fields;
        }
    }
}
