/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * that was set before. For each uncaught throwable it logs it, calls the registered listener, and
 * then passes the throwable on to the previous handler so the earlier behavior still runs. The
 * atomic handling flag blocks re-entry while one throwable is in progress, and isHandling reports
 * that flag.
 */
package com.cynovio.android.crash;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link ExceptionHandler}의 기본 구현 클래스입니다.
 *
 */
class DefaultExceptionHandler implements ExceptionHandler, Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtExceptionHandler";

    @NonNull
    private final AtomicBoolean handling = new AtomicBoolean(false);
    @Nullable
    private Thread.UncaughtExceptionHandler previousHandler;
    @Nullable
    private ExceptionHandler.Listener listener;

    @Override
    public void register(@NonNull Listener listener) {
        // Saving the current default before replacing it is what lets the finally block forward to
        // it later.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.listener = listener;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public boolean isHandling() {
        return handling.get();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        CynoVioLog.d(TAG, "uncaughtException: {\nThread: " + thread + "\nThrowable: " + exception + "\nStackTrace: " + Log.getStackTraceString(exception) + "\n}");

        // getAndSet checks and sets the flag in one atomic step, so a throwable arriving while
        // another is handled returns at once, reaching neither the listener nor the previous
        // handler.
        if (handling.getAndSet(true)) {
            // 이미 예외를 처리중인 경우 리스너 호출하지 않음.
            return;
        }

        try {
            if (listener != null) {
                listener.onException(exception);
            }
        } catch (Exception e) {
            // An Exception thrown by the listener is logged and swallowed here, and an Error still
            // passes through the finally block, so the previous handler is called in both cases.
            CynoVioLog.e(TAG, "An error occurred in the uncaught exception handler.", e);
        } finally {
            // 리스너 처리 결과와 관계없이 마지막에 이전 핸들러를 호출한다.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, exception);
            }

            // Runs only if the previous handler returns; if that handler ends the process, the
            // flag stays true.
            handling.set(false);
        }
    }
}
