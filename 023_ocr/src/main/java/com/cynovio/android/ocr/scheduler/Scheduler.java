package com.cynovio.android.ocr.scheduler;

import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * 특정 목적을 위한 스레드 관리 클래스이다.
 */
public abstract class Scheduler {

  /**
   * 현재 실행 중인 스레드가 메인 스레드 인지 확인한다.
   *
   * @return 메인 스레드이면 true, 그렇지 않으면 false.
   */
  public static boolean isMainThread() {
    // Compares thread identity with the main looper's thread. This is false on any background
    // thread, including the pool threads.
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  /**
   * {@link Worker}를 생성한다.
   *
   * @return 생성한 {@link Worker}.
   */
  @NonNull
  protected abstract Worker createWorker();

  /**
   * Task를 등록한다.
   *
   * @param runnable 구독 등록할 task.
   * @return 구독 관리 처리기.
   */
  public Disposable schedule(@NonNull Runnable runnable) {
    // A zero timeout means run as soon as possible, with no delay.
    return schedule(runnable, 0, TimeUnit.NANOSECONDS);
  }

  /**
   * Task를 timeout 시간 경과 후 등록한다.
   *
   * @param runnable 구독 등록할 task.
   * @param timeout  task 예약 실행 시간.
   * @param unit     {@code timeout}의 {@code TimeUnit}.
   * @return 구독 관리 처리기.
   */
  public Disposable schedule(@NonNull Runnable runnable, long timeout, @NonNull TimeUnit unit) {
    // A new worker is made on every call. For ExecutorServiceScheduler this may also create the
    // thread pool.
    return createWorker().schedule(runnable, timeout, unit);
  }

  /**
   * 예약된 스레드 실행을 중단하고, 신규로 처리 중인 스레드는 중단하지 않는다.
   */
  public abstract void shutdown();

  /**
   * 예약된 스레드 실행을 중단하고, 신규로 처리 중인 스레드도 모두 중단한다.
   */
  public abstract void shutdownNow();

  /**
   * {@code Scheduler.Worker}를 실제 관리하는 인터페이스이다.
   */
  public interface Worker {

    /**
     * worker에 Task를 등록한다.
     *
     * @param runnable 구독 등록할 task.
     * @param timeout  task 예약 실행 시간.
     * @param unit     {@code timeout}의 {@code TimeUnit}.
     * @return 구독 관리 처리기.
     */
    @NonNull
    Disposable schedule(@NonNull Runnable runnable, long timeout, @NonNull TimeUnit unit);
  }
}
