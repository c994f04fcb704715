package com.wellara.core.utils;

public interface Supplier<T>  {
    T get();
}
