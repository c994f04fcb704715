// Stand-in for the banana base library's Consumer (not served by Maven Central): takes a value and returns nothing.
package xin.banana.base;

public interface Consumer<T> {
    void accept(T t);
}
