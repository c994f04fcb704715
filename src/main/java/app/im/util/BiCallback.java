/*
 * Two-argument callback; accept receives both values in one call.
 */
package app.im.util;

public interface BiCallback<T, U> {
    void accept(T t, U u);
}
