/*
 * Posts tasks to a Handler on the main Looper, so they run on the main thread whatever thread
 * schedules them. Each schedule call wraps the runnable in a HandlerTask and sends it as a
 * Message, delayed by the timeout in milliseconds. Disposing the task removes it from the queue if
 * it has not yet been delivered. The scheduler does not own the main Looper, so shutdown and
 * shutdownNow do nothing.
 */
package com.cynovio.android.ocr.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * 메인 스레드를 활용한 {@code Scheduler} 관리 클래스이다.
 */
public class MainScheduler extends Scheduler {

  @NonNull
  private final Handler handler;

  public MainScheduler() {
    this(new Handler(Looper.getMainLooper()));
  }

  private MainScheduler(@NonNull Handler handler) {
    this.handler = handler;
  }

  @NonNull
  @Override
  protected Worker createWorker() {
    return new HandlerWorker(handler);
  }

  @Override
  public void shutdown() {}

  @Override
  public void shutdownNow() {}

  private static final class HandlerWorker implements Worker {

    @NonNull
    private final Handler handler;

    HandlerWorker(@NonNull Handler handler) {
      this.handler = handler;
    }

    @NonNull
    @Override
    public Disposable schedule(@NonNull Runnable runnable, long timeout, @NonNull TimeUnit unit) {
      HandlerTask task = new HandlerTask(handler, runnable);
      // Message.obtain(handler, task) sets the task as the message callback, so dispatch calls
      // task.run().
      Message msg = Message.obtain(handler, task);
      msg.obj = this;
      // toMillis truncates. A timeout of 500 microseconds becomes 0 ms, and the task runs on a
      // later pass of the main loop with no added delay.
      handler.sendMessageDelayed(msg, unit.toMillis(timeout));

      return task;
    }
  }

  private static final class HandlerTask implements Runnable, Disposable {

    @NonNull
    private final Handler handler;
    @NonNull
    private final Runnable runnable;
    /**
     * The flag is volatile because dispose may run on a different thread from the one that calls
     * isDisposed. A task that runs normally is never marked as disposed.
     */
    private volatile boolean disposed;

    HandlerTask(@NonNull Handler handler, @NonNull Runnable runnable) {
      this.handler = handler;
      this.runnable = runnable;
    }

    @Override
    public void run() {
      runnable.run();
    }

    @Override
    public void dispose() {
      // removeCallbacks only drops messages that are still pending. If the task is running or has
      // finished, this has no effect, but the flag is still set.
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }
  }
}
