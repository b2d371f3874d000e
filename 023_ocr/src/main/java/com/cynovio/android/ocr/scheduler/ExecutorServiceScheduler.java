/*
 * Runs tasks on a scheduled thread pool, which is created on the first schedule call and shared by
 * every worker until shutdown. Each schedule call creates an ExecutorWorker that hands the
 * runnable to the pool, either delayed or at once. The worker wraps the resulting Future in a
 * ScheduledTask, which serves as the Disposable handle. Shutting down clears the pool reference,
 * so a later schedule call starts a new pool with the same corePoolSize.
 */
package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * {@link ExecutorService}를 활용한 {@code Scheduler} 관리 클래스이다.
 */
public class ExecutorServiceScheduler extends Scheduler {

  private final int corePoolSize;
  @Nullable
  private ScheduledExecutorService executor;

  /**
   * 생성자.
   *
   * @param corePoolSize {@link ScheduledExecutorService}의 초기화를 위한 {@code corePoolSize}.
   */
  public ExecutorServiceScheduler(int corePoolSize) {
    this.corePoolSize = corePoolSize;
  }

  @NonNull
  @Override
  protected Worker createWorker() {
    // The pool is created lazily. After shutdown the field is null again, so the next call builds
    // a new pool instead of reaching a terminated one, which would reject the task.
    if (executor == null) {
      executor = Executors.newScheduledThreadPool(corePoolSize);
    }
    return new ExecutorWorker(executor);
  }

  @Override
  public void shutdown() {
    ExecutorService executor = this.executor;
    if (executor != null) {
      executor.shutdown();
      // Clearing the field keeps later workers off the stopped pool. Workers created earlier keep
      // their own reference to it.
      this.executor = null;
    }
  }

  @Override
  public void shutdownNow() {
    ExecutorService executor = this.executor;
    if (executor != null) {
      executor.shutdownNow();
      this.executor = null;
    }
  }

  private static final class ExecutorWorker implements Worker {

    @NonNull
    private final ScheduledExecutorService executor;

    ExecutorWorker(@NonNull ScheduledExecutorService executor) {
      this.executor = executor;
    }

    @NonNull
    @Override
    public Disposable schedule(@NonNull Runnable runnable, long timeout, @NonNull TimeUnit unit) {
      ScheduledTask scheduledTask = new ScheduledTask(runnable);

      Future<?> future;
      // A timeout of zero or less runs the task as soon as a thread is free.
      // Scheduler.schedule(Runnable) passes 0, so it always takes this branch.
      if (timeout > 0) {
        future = executor.schedule(runnable, timeout, unit);
      } else {
        future = executor.submit(runnable);
      }
      scheduledTask.setFuture(future);

      return scheduledTask;
    }
  }

  private static final class ScheduledTask implements Runnable, Disposable {

    @NonNull
    private final Runnable task;
    @Nullable
    private Future<?> future;

    ScheduledTask(@NonNull Runnable task) {
      this.task = task;
    }

    public void setFuture(@NonNull Future<?> future) {
      this.future = future;
    }

    @Override
    public void run() {
      task.run();
    }

    @Override
    public void dispose() {
      Future<?> future = this.future;
      if (future != null) {
        // cancel(true) interrupts a thread that is already running the task. Futures that are
        // finished or already cancelled are left alone.
        if (!future.isCancelled() && !future.isDone()) {
          future.cancel(true);
        }
      }
    }

    @Override
    public boolean isDisposed() {
      Future<?> future = this.future;
      // A task that has run to completion also counts as disposed. Before setFuture has been
      // called, this returns false.
      return future != null && (future.isCancelled() || future.isDone());
    }
  }
}
