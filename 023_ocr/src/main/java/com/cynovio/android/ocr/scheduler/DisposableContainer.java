package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;

/**
 * 하나 이상의 {@link Disposable} 인스턴스를 저장하는 컨테이너를 나타낸다.
 */
public interface DisposableContainer {

  /**
   * {@link Disposable}을 컨테이너에 추가한다.
   *
   * @param disposable 컨테이너에 추가할 인스턴스.
   * @return 컨테이너에 추가가 됐으면 true, 그렇지 않으면 false.
   */
  boolean add(@NonNull Disposable disposable);

  /**
   * {@link Disposable}을 컨테이너에서 삭제하고, Disposable도 dispose 한다.
   *
   * @param disposable 컨테이너에서 삭제할 인스턴스.
   * @return Disposable이 삭제되었으면 true, 그렇지 않으면 false.
   */
  boolean remove(@NonNull Disposable disposable);

  /**
   * {@link Disposable}을 컨테이너에서 삭제한다.
   *
   * @param disposable 컨테이너에서 삭제할 인스턴스.
   * @return Disposable이 삭제되었으면 true, 그렇지 않으면 false.
   */
  boolean delete(@NonNull Disposable disposable);
}
