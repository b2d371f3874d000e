package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;

/**
 * 스레드 실행을 담당하는 두 가지 타입을 위한 interface이다.
 */
public interface Schedulers {

  /**
   * 메인 스레드 실행을 위한 처리 객체를 반환한다.
   *
   * @return {@code Scheduler} 객체.
   */
  @NonNull
  Scheduler main();

  /**
   * 메인 스레드가 아닌 백그라운드 스레드 실행을 위한 처리 객체를 반환한다.
   *
   * @return {@code Scheduler} 객체.
   */
  @NonNull
  Scheduler io();
}
