package com.quavatro.ingkee.base.utils;

/**
 * A mutable holder, for values that anonymous classes share.
 */
public class Capture<T> {
    private volatile T value;

    private Capture(T value) {
        this.value = value;
    }

    public static <T> Capture<T> of(T value) {
        return new Capture<>(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
