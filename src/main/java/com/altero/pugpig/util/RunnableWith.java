package com.altero.pugpig.util;

/**
 * A callback that takes one argument.
 */
public interface RunnableWith<T> {
    void run(T value);
}
