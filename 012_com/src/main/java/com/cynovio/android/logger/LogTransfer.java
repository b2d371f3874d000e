package com.cynovio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.logger.api.LogResponse;
import com.cynovio.android.logger.api.LoggingData;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingManager;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.storage.LogStorageManager;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.network.NetworkReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 로그를 전송하기 위한 클래스
 */
class LogTransfer {
    // 로그 전달을 수행하기 위한 스레드
    private class SendThread extends Thread {

        private final Object lock = new Object();

        /**
         * On success, each per-log result is matched to a sent log by transactionID. Logs with no
         * matching result, or whose result has an empty or unknown id, are reported neither saved
         * nor failed. A null result list reports nothing. A failed response reports the whole bulk
         * as failed.
         */
        private void handleResult(@NonNull LogResponse response, @NonNull BulkData bulkData) {
            if (response.isSuccessful()) {
                Map<String, LogData> map = new HashMap<>();
                for (LogData data : bulkData) {
                    // If two logs share an id, the later one replaces the earlier, so only one of
                    // them can be reported.
                    map.put(data.getTransactionId(), data); // 트랜젝션 아이디 매핑
                }

                List<LoggingResult> items = response.getResultList();
                if (items == null) {
                    return;
                }

                List<LogData> successItems = new ArrayList<>();
                for (LoggingResult item : items) {
                    String tid = item.getStringExtra("transactionID");
                    if (TextUtils.isEmpty(tid)) {
                        continue;
                    }

                    // 트랜잭션 아이디로 매칭되는 로그를 찾는다.
                    final LogData data = map.get(tid);
                    if (data == null) {
                        continue;
                    }

                    if (item.isSuccess()) {
                        successItems.add(data);
                    } else {
                        // Each rejected log is reported on its own, with that result's code and
                        // message.
                        notifyFailed(Collections.singletonList(data),
                                new LoggingException(item.getCode(), item.getMessage()));
                    }
                }

                // 성공적으로 전송된 리스트만 전달한다.
                notifySaved(successItems);
            } else {
                notifyFailed(bulkData, new LoggingException(response.getResultCode(), response.getResultMessage()));
            }
        }

        /**
         * BulkData 내에 크래시 로그가 존재하는지 체크한다.
         *
         * @param bulk BulkData
         * @return 크래시 로그가 하나라도 있으면 true, 없으면 false
         */
        private boolean containsCrash(@NonNull BulkData bulk) {
            boolean hasCrash = false;

            for (LogData item : bulk) {
                if (isCrashLog(item)) {
                    hasCrash = true;
                    break;
                }
            }

            return hasCrash;
        }

        /**
         * 크래시 로그 여부를 체크한다.
         *
         * @param item 처리할 로그 아이템
         * @return 크래시 로그인 경우 true, 아닌 경우 false
         */
        private boolean isCrashLog(@NonNull LogData item) {
            // A crash log needs logType "CRASH" and a SymMethod field equal to "breakpad". Missing
            // either means it is not a crash log.
            String logType = item.getLogType();
            Object symMethod = item.get("SymMethod");
            if (logType == null || symMethod == null) {
                return false;
            }

            return logType.equals("CRASH") && symMethod.equals("breakpad");
        }

        /**
         * 로그 전송 스레드를 실행한다.
         */
        @Override
        public void run() {
            // Runs until interrupted. Each pass takes one bulk, tries to send it, then either
            // stores it locally or reports the outcome.
            while (true) {
                try {
                    // 큐에서 로그를 차례로 가져온다.
                    BulkData bulk = sendQueue.take();

                    boolean isDisabled = false; // 로컬 저장 여부 결과값
                    boolean isCrashFlag = false; // 크래시 여부 결과값

                    LoggingException exception = null;
                    LogResponse response = null;
                    try {
                        // An empty bulk, such as one queued by flush(), sends nothing. response
                        // stays null, and the pass only pulls stored logs into the queue.
                        if (!bulk.isEmpty()) {
                            // 빈 꾸러미는 전송하지 않는다.
                            response = sendBulk(bulk);
                        }
                    } catch (LoggingException e) {
                        // Codes 1, 2 and 3 store this bulk and everything queued. Code 4 does the
                        // same unless the bulk holds a crash log; then crash logs are reported
                        // failed and the rest is stored. Any other code reports the whole bulk
                        // failed.
                        switch (e.getResult().getCode()) {
                            case 1:
                            case 2:
                            case 3:
                                isDisabled = true;
                                break;
                            case 4:
                                if (containsCrash(bulk)) {
                                    isCrashFlag = true;
                                    exception = e;
                                } else {
                                    isDisabled = true;
                                }
                                break;
                            default:
                                exception = e;
                                break;
                        }
                    }

                    if (isDisabled) {
                        // Stores this bulk, then drains the queue into storage. loadAndQueue is
                        // not called on this path, so stored logs wait for a later pass that takes
                        // the other branch.
                        storeBulk(bulk);
                        flushQueued();
                    } else {
                        // Runs on every path except the disabled one, and before results are
                        // handled, so a bulk loaded from storage is removed from storage whether
                        // it was sent or failed.
                        persist(bulk);

                        if (isCrashFlag) {
                            BulkData normalList = new BulkData();
                            BulkData crashList = new BulkData();

                            for (LogData item : bulk) {
                                if (isCrashLog(item)) {
                                    crashList.add(item);
                                } else {
                                    normalList.add(item);
                                }
                            }

                            // Non-crash logs are stored for a later attempt. Crash logs are
                            // reported failed and are not stored.
                            storeBulk(normalList);
                            flushQueued();

                            if (!crashList.isEmpty()) {
                                notifyFailed(crashList, exception);
                            }
                        } else {
                            if (response != null) {
                                handleResult(response, bulk);
                            }
                            if (exception != null) {
                                notifyFailed(bulk, exception);
                            }

                            // After each pass one stored bulk is put back in the queue, so stored
                            // logs are retried one bulk per pass.
                            loadAndQueue();

                            // Nothing in this class notifies lock, so this is a fixed pause of up
                            // to 10 ms. An interrupt during the wait ends the thread.
                            synchronized (lock) {
                                lock.wait(10L);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Bulks still in sendQueue when the thread ends are neither sent nor stored.
                    break;
                }
            }
        }

        void cancel() {
            interrupt();
        }
    }

    /**
     * Transfer 리스너
     */
    interface TransferListener {

        /**
         * 로그가 서버에 성공적으로 전송된 경우
         *
         * @param items 전송된 로그 목록
         */
        void onSaved(@NonNull List<LogData> items);

        /**
         * 로그가 스토리지에 저장된 경우
         *
         * @param items 저장된 로그 목록
         */
        void onSent(@NonNull List<LogData> items);

        /**
         * 수신한 로그의 전달에 실패한 경우
         *
         * @param items 실패한 로그 목록
         * @param e     발생한 에러
         */
        void onFailed(@NonNull List<LogData> items, @NonNull Exception e);
    }

    /**
     * 전송 대기 큐의 최대 용량
     */
    private static final int QUEUE_CAPACITY = 2048;

    @NonNull
    private static final String TAG = "LogTransfer";

    @NonNull
    private final Context context;

    @NonNull
    private final URL url;

    @NonNull
    private final String projectKey;

    @NonNull
    private final BlockingQueue<BulkData> sendQueue;

    @Nullable
    private SendThread sendThread;

    @Nullable
    private TransferListener listener;

    @Nullable
    private NetworkReceiver networkReceiver;

    /**
     * 생성자
     *
     * @param context    Context
     * @param baseUrl    API 의 base url
     * @param projectKey 프로젝트 아이디
     * @throws MalformedURLException baseUrl 형식이 맞지 않을 때 발생
     */
    LogTransfer(@NonNull Context context, @NonNull String baseUrl, @NonNull String projectKey) throws MalformedURLException {
        this(context, new URL(baseUrl), projectKey);
    }

    /**
     * 생성자
     *
     * @param context    Context
     * @param url        API 주소
     * @param projectKey 프로젝트 아이디
     */
    LogTransfer(@NonNull Context context, @NonNull URL url, @NonNull String projectKey) {
        // Keeps the application context, so this object does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.url = url;
        this.projectKey = projectKey;

        // 로그 전송을 위한 큐
        sendQueue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
    }

    private void startSendThread() {
        synchronized (this) {
            if (sendThread == null) {
                sendThread = new SendThread();
                sendThread.start();
            }
        }
    }

    private void stopSendThread() {
        synchronized (this) {
            if (sendThread != null) {
                sendThread.cancel();
                sendThread = null;
            }
        }
    }

    /**
     * Each connected-network event calls flush(), which wakes the send thread so it retries stored
     * logs.
     */
    private void registerNetworkReceiver() {
        synchronized (this) {
            networkReceiver = new NetworkReceiver() {
                public void onReceive(NetworkInfo networkInfo) {
                    boolean connected = networkInfo != null && networkInfo.isConnected();
                    if (connected) {
                        flush();
                    }
                }
            };

            NetworkManager.registerReceiver(context, networkReceiver);
        }
    }

    private void unregisterNetworkReceiver() {
        synchronized (this) {
            if (networkReceiver != null) {
                NetworkManager.unregisterReceiver(context, networkReceiver);
            }
        }
    }

    private void notifySaved(@NonNull List<LogData> items) {
        TransferListener transferListener = listener;
        if (transferListener != null) {
            transferListener.onSaved(items);
        }
    }

    private void notifySent(@NonNull List<LogData> items) {
        TransferListener transferListener = listener;
        if (transferListener != null) {
            transferListener.onSent(items);
        }
    }

    private void notifyFailed(@NonNull List<LogData> items, @NonNull Exception e) {
        TransferListener transferListener = listener;
        if (transferListener != null) {
            transferListener.onFailed(items, e);
        }
    }

    /**
     * 로그 저장소에서 로그 데이터를 가져온다.
     *
     * @return 로그 꾸러미
     * @throws InterruptedException 스레드가 중단된 경우 발생
     */
    @Nullable
    @WorkerThread
    private BulkData loadStoredBulk() throws InterruptedException {
        try {
            // A storage read failure returns null, and the pass continues without stored logs.
            return LogStorageManager.getInstance().read(context, projectKey);
        } catch (LogStorageException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 로그 저장소에서 로그를 가져와서 전송 대기열을 등록한다.
     *
     * @throws InterruptedException 스레드가 중단된 경우 발생
     */
    @WorkerThread
    private void loadAndQueue() throws InterruptedException {
        BulkData bulk = loadStoredBulk();
        if (bulk != null) {

            // 저장소에서 읽은 꾸러미를 전송 큐에 넣는다.
            sendQueue.offer(bulk);
        }
    }

    /**
     * 꾸러미를 로그 저장소에 저장한다.
     *
     * @param bulk 로그 꾸러미
     * @throws InterruptedException 스레드가 종료된 경우 발생
     */
    @WorkerThread
    private void storeBulk(@NonNull BulkData bulk) throws InterruptedException {
        // Empty bulks are neither written nor reported.
        if (bulk.isEmpty()) {
            return;
        }

        try {
            LogStorageManager.getInstance().write(context, projectKey, bulk);
            // A storage write is reported through onSent, which CoreLogger turns into
            // Listener.onStored.
            notifySent(bulk);
        } catch (LogStorageException e) {
            notifyFailed(bulk, e);
        }
    }

    /**
     * 전송 대기 중 꾸러미를 전부 로컬 저장소에 저장한다.
     *
     * @throws InterruptedException 스레드가 중단된 경우 발생
     */
    @WorkerThread
    private void flushQueued() throws InterruptedException {
        // poll is used instead of take so draining never blocks. The null check covers a queue
        // emptied between isEmpty and poll.
        while (!sendQueue.isEmpty()) {
            BulkData bulk = sendQueue.poll();
            if (bulk != null) {
                storeBulk(bulk);
            }
        }
    }

    /**
     * 로그 저장소에 있던 로그를 삭제한다.
     *
     * @param bulk 로그 꾸러미
     * @throws InterruptedException 스레드가 종료된 경우 발생
     */
    @WorkerThread
    private void persist(@NonNull BulkData bulk) throws InterruptedException {
        try {
            LogStorageManager.getInstance().remove(context, projectKey, bulk);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * 로그 꾸러미를 전송한다.
     *
     * @param bulk 로그 꾸러미
     * @return API 응답 결과
     * @throws InterruptedException 스레드가 중단된 경우 발생
     * @throws LoggingException     API 에러 발생 시 발생
     */
    @NonNull
    @WorkerThread
    private LogResponse sendBulk(@NonNull BulkData bulk) throws LoggingException, InterruptedException {

        // 로그 전송 시간을 갱신한다.
        bulk.setTime(System.currentTimeMillis());

        // 로그를 전송한다.
        final LoggingData request = LoggingData.newBuilder(url)
                .addAllData(bulk)
                .build();
        // createTime on every log was just replaced with the send time, so the value filled in by
        // MetadataEnricher does not reach the server. This also applies to logs read back from
        // storage.
        return LoggingManager.getInstance().send(request);
    }

    /**
     * 로그 목록을 꾸러미로 묶어 전송 큐에 넣는다.<br/>
     * 큐가 가득 차 있으면 자리가 날 때까지 기다린다.
     *
     * @param items 처리할 로그 목록
     * @throws InterruptedException 스레드가 중단된 경우
     */
    void enqueue(@NonNull List<LogData> items) throws InterruptedException {
        BulkData bulk = new BulkData(items);

        // put blocks while 2048 bulks are waiting. This stalls FilterThread, and the receiver
        // queue can then fill up.
        sendQueue.put(bulk);

    }

    /**
     * 로그 전달 결과를 처리하기 위한 리스너를 설정한다.
     *
     * @param listener transfer 리스너
     */
    void setListener(@Nullable TransferListener listener) {
        this.listener = listener;
    }

    /**
     * 전송 큐가 비어 있으면 빈 꾸러미를 넣어 저장된 로그의 전송을 시도하게 한다.
     */
    @VisibleForTesting
    void flush() {
        // Queues nothing if bulks are already waiting, since the send thread will take them and
        // reload stored logs after sending.
        if (!sendQueue.isEmpty()) {
            return;
        }

        BulkData bulk = new BulkData();

        sendQueue.offer(bulk);
    }

    /**
     * 로그 전달을 시작한다.
     */
    void start() {
        // The send thread starts before the network receiver is registered, so a flush triggered
        // by a connect event has a consumer.
        startSendThread();
        registerNetworkReceiver();
    }

    /**
     * 로그 전달을 종료한다.
     */
    void stop() {
        stopSendThread();
        unregisterNetworkReceiver();
    }
}
