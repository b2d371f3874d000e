package com.cynovio.android.function;

/**
 * An operation on two arguments.
 *
 * @param <T> first argument type
 * @param <U> second argument type
 */
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
