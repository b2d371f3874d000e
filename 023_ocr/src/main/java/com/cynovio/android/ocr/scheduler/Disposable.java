package com.cynovio.android.ocr.scheduler;

/**
 * 구독 조작을 중지할 수 있음을 나타낸다.
 */
public interface Disposable {

  /**
   * 구독 조작을 중지한다.
   */
  void dispose();

  /**
   * 구독 조작이 중지 되었는지의 여부를 반환한다.
   *
   * @return 중지되었으면 true, 그렇지 않으면 false.
   */
  boolean isDisposed();
}
