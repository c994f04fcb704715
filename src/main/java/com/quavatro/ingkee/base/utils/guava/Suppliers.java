package com.quavatro.ingkee.base.utils.guava;

public class Suppliers {

    /** The first value of the delegate, kept for every later call. */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                return delegate.get();
            }
        };
    }
}
