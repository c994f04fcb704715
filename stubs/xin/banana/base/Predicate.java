// Stand-in for the banana base library's Predicate (not served by Maven Central): a yes/no test on a value.
package xin.banana.base;

public interface Predicate<T> {
    boolean test(T t);
}
