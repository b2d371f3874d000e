/*
 * Collects disposables in a set that is created on the first add. It disposes all of them together
 * the first time dispose is called, then drops the set. After that, any newly added disposable is
 * disposed at once. The methods that change state lock on this instance, and the volatile flag
 * lets isDisposed read the state without taking the lock.
 */
package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;

/**
 * 여러 개의 {@link Disposable} 구독을 sink에서 저장하고, 한꺼번에 dispose 처리를 하도록 지원하는 클래스이다.
 */
public class CompositeDisposable implements Disposable, DisposableContainer {

  @Nullable
  private HashSet<Disposable> disposables;
  private volatile boolean disposed;

  @Override
  public synchronized void dispose() {
    if (disposed) {
      return;
    }

    // The flag is set before the children are disposed. A child that calls back into add or delete
    // on this thread, through the reentrant lock, is therefore refused.
    disposed = true;

    disposeAll(disposables);
    disposables = null;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public synchronized boolean add(@NonNull Disposable disposable) {
    if (disposed) {
      // A late arrival is disposed right away, so it is never held by a container that will not
      // dispose it again.
      disposable.dispose();
      return false;
    }

    if (disposables == null) {
      disposables = new HashSet<>();
    }

    // The set is a HashSet, so adding the same instance twice stores it once.
    disposables.add(disposable);
    return true;
  }

  @Override
  public boolean remove(@NonNull Disposable disposable) {
    // The entry is unlinked under the lock, and the child is disposed after delete returns,
    // because remove holds no lock of its own.
    if (delete(disposable)) {
      disposable.dispose();
      return true;
    }
    return false;
  }

  @Override
  public synchronized boolean delete(@NonNull Disposable disposable) {
    if (disposed) {
      return false;
    }

    HashSet<Disposable> disposables = this.disposables;
    if (disposables == null) {
      return false;
    }

    return disposables.remove(disposable);
  }

  /**
   * Returns 0 before the first add and after dispose, since the set is null in both cases.
   */
  public int size() {
    HashSet<Disposable> disposables = this.disposables;
    return disposables != null ? disposables.size() : 0;
  }

  private static void disposeAll(@Nullable HashSet<Disposable> disposables) {
    if (disposables == null) {
      return;
    }

    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
  }
}
