// Stand-in for the banana base library's Function (not served by Maven Central): maps one value to another.
package xin.banana.base;

public interface Function<T, R> {
    R apply(T t);
}
