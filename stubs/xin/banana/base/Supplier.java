// Stand-in for the banana base library's Supplier (not served by Maven Central): hands out a value on request.
package xin.banana.base;

public interface Supplier<T> {
    T get();
}
