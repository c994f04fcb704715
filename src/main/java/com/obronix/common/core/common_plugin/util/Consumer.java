/*
 * Declares a two-argument callback that returns nothing.
 */
package com.obronix.common.core.common_plugin.util;

public interface Consumer<T, U> {

    void accept(T t, U u);
}
