package com.quavatro.ingkee.base.utils.guava;

public interface Supplier<T> {
    T get();
}
