package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 로그를 전송하는 Manager 클래스입니다.
 */
public final class LoggingManager {

    /**
     * Holder idiom: the singleton is created on the first getInstance() call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final LoggingManager INSTANCE = new LoggingManager();
    }

    @NonNull
    private final LogSender sender;

    @NonNull
    private final ExecutorService executor;

    private LoggingManager() {
        this.sender = new LogSender.LogSenderFactory().create();
        // One worker thread runs every send and sendAsync in submission order. A blocking send
        // waits behind any async sends already queued.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns a logging manager singleton.
     *
     * @return A logging manager singleton
     */
    public static LoggingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 로그를 전송한다.
     * <p>
     * 이 메소드는 block되어 로그를 client에서 전송하는 동안 기다린다.
     *
     * @param data   전송할 data
     *
     * @return   로그 전송에 대한 response
     *
     * @throws InterruptedException   로그 전송중에 취소된 경우 발생
     * @throws LoggingException   로그 전송에 실패한 경우 발생
     */
    public LogResponse send(@NonNull final LoggingData data) throws InterruptedException, LoggingException {
        Future<LogResponse> future = executor.submit(new Callable<LogResponse>() {
            @Override
            public LogResponse call() throws Exception {
                return sender.send(data);
            }
        });

        try {
            // Blocks until the task finishes. Interrupting the caller throws InterruptedException,
            // while the task stays queued or keeps running.
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // A LoggingException reaches the caller unchanged. Any other failure, such as a
            // RuntimeException from the sender, is wrapped in RuntimeException.
            if (cause instanceof LoggingException) {
                throw (LoggingException)cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * 로그를 전송한다.
     * <p>
     * 비동기로 처리되며, 즉 로그를 전송하는 동안 호출한 쓰레드를 block하지 않는다.
     * <p>
     * 응답자는 callback 메소드를 구현하여 로그 전송에 대한 성공과 실패에 대한 callback를 받는다.
     *
     * @param data   전송할 data
     * @param listener   로그 전송에 대한 응답자
     */
    public void sendAsync(@NonNull final LoggingData data, @NonNull final LoggingCallback listener) {
        // Callbacks run on the worker thread, not on the caller's thread. Only LoggingException
        // reaches onFailure. A runtime exception ends the task without either callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogResponse response = sender.send(data);
                    listener.onSuccess(data, response);

                } catch (LoggingException e) {
                    listener.onFailure(e.getResult());
                }
            }
        });
    }

    public interface LoggingCallback {
        /**
         * 로그를 성공적으로 전송했을 때 호출된다.
         *
         * @param data 성공적으로 전송된 로그 data
         * @param response 전송된 로그에 대한 response
         */
        void onSuccess(@NonNull LoggingData data, @NonNull LogResponse response);

        /**
         * 로그 전송을 실패한 경우 호출된다.
         *
         * @param result 로그 전송에 실패한 result
         */
        void onFailure(@NonNull LoggingResult result);
    }

}
