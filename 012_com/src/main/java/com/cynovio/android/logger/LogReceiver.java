package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 로그 데이터를 필터링하기 위한 클래스
 */
class LogReceiver {

    /**
     * 로그 필터의 리스너
     */
    interface ReceiverListener {

        /**
         * 로그가 수신되고 필터를 통과할 때 호출된다.
         *
         * @param items 로그 목록
         */
        void onReceived(@NonNull List<LogData> items);

        /**
         * 로그가 필터에 의해 필터링된 경우 호출된다.
         *
         * @param items  로그 목록
         * @param filter 필터
         */
        void onFiltered(@NonNull List<LogData> items, @NonNull LogFilter filter);
    }

    /**
     * Caps the logs waiting to be filtered. offer() returns false past this count.
     */
    private static final int QUEUE_CAPACITY = 2048; // 큐에 넣을 수 있는 로그의 최대 개수

    private final BlockingQueue<LogData> queue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
    /**
     * Copy-on-write lists let filters and enrichers be added from any thread while FilterThread
     * iterates over them.
     */
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private final List<LogEnricher.Enricher> enrichers = new CopyOnWriteArrayList<>();

    @Nullable
    private FilterThread thread;

    @Nullable
    private ReceiverListener listener;

    /**
     * 로그 필터 스레드
     */
    private class FilterThread extends Thread {
        /**
         * 로그 목록을 반환한다.<br/>
         * 입력 큐에서 로그를 하나 이상 가져와서 큐가 빌 때까지 모아 목록으로 반환한다.<br/>
         * 큐가 비어 있으면 다음 로그가 들어올 때까지 기다린다.
         * 스레드가 interrupt 되면 InterruptedException 예외를 발생시킨다.
         *
         * @return 로그 목록
         */
        private List<LogData> takeAll() throws InterruptedException {
            // Blocks only for the first log, then takes whatever is already queued without
            // waiting. For example, 3 queued logs come back as one list of 3.
            List<LogData> items = new ArrayList<>();
            LogData item;
            do {
                item = queue.take();
                items.add(item);
            } while (!queue.isEmpty());
            return items;
        }

        @Override
        public void run() {
            // After an interrupt, the loop keeps going as long as logs remain in the queue.
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {

                    // 로그 데이터를 수신한다.
                    List<LogData> items = takeAll();

                    // 로그에 필드를 추가한다.
                    for (LogEnricher.Enricher enricher : enrichers) {
                        // Enrichers form the outer loop, so all logs get one enricher's fields
                        // before the next enricher runs. Each enricher receives a new LogData
                        // built from the item, and its returned fields are merged into the item
                        // itself.
                        for (LogData item : items) {
                            item.putAll(enricher.toMap(new LogData(item)));
                        }
                    }

                    // 로그를 필터링한다.
                    items = new ArrayList<>(items);
                    // Filters run in the order added. A log removed by one filter is not seen by
                    // later filters and is reported once, together with the filter that removed
                    // it.
                    for (LogFilter filter : filters) {
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        // 필터 결과가 1 인 로그를 걸러낸다.
                        List<LogData> filtered = new ArrayList<>();
                        for (LogData item : items) {
                            // Only a result of exactly 1 removes the log. Any other value keeps
                            // it.
                            if (1 == filter.filter(new LogData(item))) {
                                filtered.add(item);
                            }
                        }

                        if (filtered.size() > 0) {
                            // 필터링된 로그가 있는 경우
                            items.removeAll(filtered);

                            // 필터링된 로그 목록을 리스너로 보낸다.
                            notifyFiltered(filtered, filter);
                        }
                    }

                    if (items.size() > 0) {
                        // 필터링되지 않은 로그 목록을 리스너로 보낸다.
                        notifyReceived(items);
                    }

                    // The 10 ms pause lets more logs gather for the next takeAll batch.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the while condition can see it.
                    Thread.currentThread().interrupt();
                }
            }
        }

        void cancel() {
            interrupt();
        }
    }

    private void startThread() {
        synchronized (this) {
            // The null check makes repeated start() calls create only one thread.
            if (thread == null) {
                thread = new FilterThread();
                thread.start();
            }
        }
    }

    private void stopThread() {
        synchronized (this) {
            if (thread != null) {
                thread.cancel();
                thread = null;
            }
        }
    }

    private void notifyReceived(@NonNull List<LogData> items) {
        // The listener is read once into a local, so a concurrent setListener(null) cannot clear
        // it between the check and the call.
        ReceiverListener receiverListener = listener;
        if (receiverListener != null) {
            receiverListener.onReceived(items);
        }
    }

    private void notifyFiltered(@NonNull List<LogData> items, @NonNull LogFilter filter) {
        ReceiverListener receiverListener = listener;
        if (receiverListener != null) {
            receiverListener.onFiltered(items, filter);
        }
    }

    /**
     * 로그 필터를 시작한다.
     */
    void start() {
        startThread();
    }

    /**
     * 로그 필터를 중지한다.
     */
    void stop() {
        stopThread();
    }

    /**
     * 수신할 새 로그를 큐에 넣는다.<br/>
     * 큐가 가득 차게 되면 로그를 무시한다.
     *
     * @param item 큐에 넣을 로그
     * @return true 인 경우 큐에 넣고, false 인 경우 큐가 가득 차서 로그를 큐에 넣을 수 없다.
     */
    boolean offer(@NonNull LogData item) {
        return queue.offer(item);
    }

    /**
     * 수신된 로그를 필터링하기 위해 로그 필터를 추가한다.<br/>
     *
     * @param filter 로그 필터
     */
    void addFilter(@NonNull LogFilter filter) {
        filters.add(filter);
    }

    /**
     * 수신된 로그에 필드를 추가하기 위해 필드 추가기를 추가한다.<br/>
     *
     * @param enricher 필드 추가기
     */
    void addEnricher(@NonNull LogEnricher.Enricher enricher) {
        enrichers.add(enricher);
    }

    /**
     * 수신된 로그 필터의 결과를 처리하기 위한 리스너를 설정한다.
     *
     * @param listener 리스너
     */
    void setListener(@Nullable ReceiverListener listener) {
        this.listener = listener;
    }
}
