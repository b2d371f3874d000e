package com.cynovio.android.function;

/**
 * A test on one argument.
 *
 * @param <T> argument type
 */
public interface Predicate<T> {
    boolean test(T t);
}
