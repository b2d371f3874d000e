/*
 * Keeps analytics events in a size-limited, file-backed blocking queue and sends them in order
 * from a single worker thread while the network is connected. enqueue writes events to the queue
 * on an executor thread; the worker peeks at the head, sends it with AnalyticsEventSender and
 * removes it only when the sender reports it done. A network receiver registered at construction
 * starts the worker on connect and interrupts it on disconnect, so unsent events stay in the file
 * until the next connection.
 */
package com.cynovio.android.push.analytics.internal;

import android.content.Context;
import android.net.NetworkInfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.network.NetworkReceiver;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.util.BlockingObjectQueue;
import com.cynovio.android.push.analytics.util.FileQueue;
import com.cynovio.android.push.concurrent.NamedExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class AnalyticsQueue {
    private static final String TAG = "nnckc";
    private static final String QUEUE_DIR = "cynovio/push/analytics-queue";
    /**
     * 10 * 1024 * 2 = 20480 bytes, passed to FileQueue as its size limit.
     */
    private static final int MAX_QUEUE_BYTES = 10 * 1024 * 2;

    /**
     * 큐에 비동기 작업을 지원하기 위한 쓰레드 풀
     */
    private final Executor executor = new NamedExecutor("push-analytics").getExecutor();

    /**
     * 인스턴스
     */
    private static AnalyticsQueue instance;

    /**
     * 비동기 전송 작업 수행을 위한 worker thread
     */
    @Nullable
    private QueueWorker worker;

    /**
     * 전송 이벤트를 저장하는 큐
     */
    private final BlockingObjectQueue<AnalyticsEvent> queue;

    @NonNull
    public static synchronized AnalyticsQueue getInstance(@NonNull Context context) throws IOException {
        if (instance == null) {
            instance = new AnalyticsQueue(context);
        }
        return instance;
    }

    private AnalyticsQueue(@NonNull Context context) throws IOException {
        File parent = new File(context.getFilesDir(), QUEUE_DIR);
        FileQueue delegate = new FileQueue(parent, MAX_QUEUE_BYTES, true);
        queue = new BlockingObjectQueue<>(delegate, new AnalyticsEventSerializer());
        // The worker and the receiver keep the application context, so the singleton does not hold
        // on to the caller's context.
        Context appContext = context.getApplicationContext();

        if (NetworkManager.isConnected(appContext)) {
            startWorker(appContext);
        }

        NetworkManager.registerReceiver(appContext, new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo networkInfo) {
                boolean connected = networkInfo != null && networkInfo.isConnected();
                if (connected) {
                    startWorker(appContext);
                } else {
                    stopWorker();
                }
            }
        });
    }

    private void startWorker(@NonNull Context context) {
        synchronized (this) {
            // A new thread is made when there is none or the old one has finished or been
            // interrupted, since a Thread cannot be started twice; a running worker is left alone,
            // so repeated connect events do not create duplicates.
            if (worker == null || !worker.isRunning()) {
                worker = new QueueWorker(context);
                worker.start();
            }
        }
    }

    private void stopWorker() {
        synchronized (this) {
            QueueWorker worker = this.worker;
            if (worker != null) {
                // Interrupting wakes the worker from peekBlocking or sleep, after which isRunning
                // returns false and its loop ends.
                worker.cancel();
                this.worker = null;
            }
        }
    }

    /**
     * 전송 이벤트를 큐에 등록합니다.<br>
     * 오류가 발생하는 경우 로그를 출력하지만 예외가 발생하지는 않습니다.
     *
     * @param event 전송 이벤트
     */
    @AnyThread
    public void enqueue(@NonNull final AnalyticsEvent event) {
        if (!event.isValid()) {
            return;
        }
        executor.execute(new Runnable() { // Runs on other thread (async)
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    PushLog.e(TAG, "Failed to put event", e);
                }
            }
        });
    }

    private class QueueWorker extends Thread {
        @NonNull
        private final Context context;

        QueueWorker(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            while (isRunning()) {
                try {
                    AnalyticsEvent event = queue.peekBlocking();
                    if (event != null && event.isValid()) {
                        AnalyticsEventSender sender = new AnalyticsEventSender(context, event);
                        // On failure the event stays at the head and is retried after the 10 ms
                        // pause until it succeeds or the worker stops; later events wait behind
                        // it.
                        if (sender.send()) {
                            queue.remove();
                        } else {
                            PushLog.e(TAG, "Failed to send analytics event. remaining event count is " + queue.size());
                        }
                    }
                    Thread.sleep(10);//Avoid polling the queue as fast as possible
                } catch (InterruptedException e) {
                    // Restoring the flag makes isRunning return false, which ends the loop.
                    Thread.currentThread().interrupt();//Preserved interrupt status
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean isRunning() {
            return isAlive() && !isInterrupted();
        }

        void cancel() {
            interrupt();
        }
    }
}
